/*
 * Fetches an image from the URL in params[0] on the AsyncTask background thread, decodes it with
 * BitmapFactory, and sets it on the given ImageView on the UI thread.
 */
package cn.jalmetia.client3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 下载图片并显示到 ImageView；下载失败时不改动 ImageView
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;

	public BitmapDownloaderTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// A null result also comes from decodeStream when the bytes are not an image.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

}
