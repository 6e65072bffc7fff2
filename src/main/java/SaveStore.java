import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Store and load persistent data in a record store of the handset.
 */
public final class SaveStore {

	// high level abstraction
	public DataInputStream input;
	public DataOutputStream out;
	public ByteArrayOutputStream bytes;

	// name of the record store
	public String storeName;


	public SaveStore(String storedSeriesName) {

		storeName = storedSeriesName;
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		input = null;

	}

	public final void save() {

		byte[] data = null;

		//lookup previous data
		boolean dataExists = true;
		data = bytes.toByteArray();
		try {

			RecordStore rs = RecordStore.openRecordStore(storeName, false);
			try {
				rs.setRecord(1, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}

			// close the output streams
			out.close();
			bytes.close();

		} catch (Exception e) {

			dataExists = false;

		}

		//no previous data exists
		if (dataExists == false) {
			try {

				data = bytes.toByteArray();

				RecordStore rs = RecordStore.openRecordStore(storeName, true);
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();

			} catch (Exception e) {
			}

		}

		try {

			// close the output streams
			out.close();
			bytes.close();

		} catch (Exception e) {
			return;
		}

		try {

			// close the output streams
			out.close();
			bytes.close();

		} catch (Exception e) {
		}
	}

	public final boolean load() {

		try {

			input = null;
			byte[] data; // record data


			RecordStore rs = RecordStore.openRecordStore(storeName, false);
			try {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				data = re.nextRecord();
				re.destroy();
			} finally {
				rs.closeRecordStore();
			}
			input = new DataInputStream(new ByteArrayInputStream(data));
			return true;

		} catch (Exception e) {
			return false;
		}
	}
}
