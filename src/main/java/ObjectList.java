/**
 * A simple expandable array as an alternative to Vector.
 */
public final class ObjectList {

	private Object[] items;
	public int size;

	public ObjectList() {
		items = new Object[1];
		items[0] = null;
		size = 0;
	}

	//add a new item to the array
	public final void add(Object obj) {
		
		//look for a position in array to fit this new item
		int index = items.length;
		do {
			index--;
			if (index < 0) {
				//no place found
				break;
			}
		} while (items[index] != null);

		if (index >= 0) {
			//place found
			items[index] = obj;
			if (index >= size) {
				size++;
			}
		} else {

			//array full
			if (size == items.length) {

				//expand array with 1 element
				Object[] temp = new Object[items.length + 1];
				System.arraycopy(items, 0, temp, 0, items.length);
				items = temp;

			}

			items[size] = obj;
			size++;

		}
	}

	//get the item at specified index
	public final Object get(int index) {
		return items[index];
	}

	//remove the item at specified index
	public final void remove(int index) {
		items[index] = null;
	}

	public final void clear() {

		if (items == null) {
			return;
		}

		//unreference all contained objects so the gc can claim the memory for them
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}

		//reset array
		items = new Object[1];
		size = 0;
	}
}
