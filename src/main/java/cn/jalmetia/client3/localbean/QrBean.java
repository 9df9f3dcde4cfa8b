package cn.jalmetia.client3.localbean;

import android.graphics.Bitmap;

/**
 * A saved QR code image and its file name without ".png".
 */
public class QrBean {

	private Bitmap bitmap;
	private String name;

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Holds the caller's bitmap by reference.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
