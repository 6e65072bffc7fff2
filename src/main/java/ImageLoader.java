import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads PNG images that are stored without their signature and without a
 * shared block of data. The shared block is read once from a separate
 * resource and inserted after the first 25 bytes of each image.
 */

public final class ImageLoader {

	public ByteArrayOutputStream buffer;
	
	
	public static byte[] data;

	public ImageLoader(String n) {
		try {
			buffer = new ByteArrayOutputStream();
			copyResource(n, true);
			data = buffer.toByteArray();
			buffer.close();
		} catch (Exception e) {
		}
	}

	public final Image loadImage(String n) {
		try {
			buffer = new ByteArrayOutputStream();
			copyResource(n, false);
			byte aimage[] = buffer.toByteArray();
			Image image = Image.createImage(aimage, 0, aimage.length);
			buffer.close();
			return image;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	private final void copyResource(String name, boolean flag) {
			
		int i = 25;
		
		InputStream in = null;
		
		try {
			in = this.getClass().getResourceAsStream(name);
			if (!flag) {
				//PNG signature
				buffer.write(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10});
			}
			int j;
			while ((j = in.read()) >= 0) {

				buffer.write(j);
				if (i >= 0) {
					i--;
				}
				if (i == 0 && !flag) {

					buffer.write(data, 0, data.length);
					flag = true;
				}
			}
			in.close();
		} catch (IOException ex) {

			System.out.println(ex);
		}
	}
}
