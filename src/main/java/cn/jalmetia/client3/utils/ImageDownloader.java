/*
 * Starts an asynchronous BitmapDownloaderTask that downloads the image at a URL into the given
 * ImageView.
 */
package cn.jalmetia.client3.utils;

import android.widget.ImageView;

public class ImageDownloader {

	public ImageDownloader() {

	}

	public void download(String url, ImageView imageView) {
		// 下载并加载图片
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
		task.execute(url);
	}

}
