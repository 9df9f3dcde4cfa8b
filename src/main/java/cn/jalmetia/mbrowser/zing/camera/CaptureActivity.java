/*
 * Scans codes from the camera preview. Each one-shot preview frame is decoded by zxing on its own
 * thread, and the result returns to DecodeHandler on the thread that created the activity. A
 * failed decode asks for one more frame while the camera is still open, and a success stops the
 * preview and swaps in the result layout. The camera is opened in onResume and released in
 * onPause. The preview starts from whichever of onResume or surfaceCreated finds the other part
 * ready.
 */
package cn.jalmetia.mbrowser.zing.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.jalmetia.client8_375.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫：相机预览帧交给 zxing 解码，解出的内容显示在结果页
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tracks whether the preview surface exists, since the camera and the surface become ready in
	 * either order.
	 */
	private boolean hasSurface;
	/**
	 * The preview size is read in onResume, and the decoder treats every frame as exactly this
	 * size.
	 */
	private int previewWidth;
	private int previewHeight;
	private DecodeHandler mHandler = new DecodeHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// 竖屏显示预览
		camera.setDisplayOrientation(90);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// One-shot delivers a single frame, so a new frame is asked for only after the previous
		// decode has finished.
		camera.setOneShotPreviewCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 每次只取一帧（YUV，亮度在前），在线程中解码；解不出时再取下一帧
	 */
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Copied to finals for the worker thread. The same frame size is passed as the crop below,
		// so the whole frame is scanned.
		final int width = previewWidth;
		final int height = previewHeight;
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage(0);
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					msg.obj = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					// what stays 0 when decode throws, and the handler treats that as a request
					// for another frame.
					msg.what = 1;
				} catch (ReaderException e) {
				}
				msg.sendToTarget();
			}
		}).start();
	}

	class DecodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 解码成功：停止预览，显示结果
				if (camera != null) {
					camera.stopPreview();
				}
				// Replaces the preview layout with the result layout, and the decoded text is
				// shown there.
				setContentView(R.layout.capture_result);
				((TextView) findViewById(R.id.txtResult)).setText((String) msg.obj);
				break;
			default:
				// 离开页面后相机已释放，不再取帧
				if (camera != null) {
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
				break;
			}
		}
	}
}
