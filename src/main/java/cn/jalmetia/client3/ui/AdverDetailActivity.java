/*
 * Loads one advert by the "id" extra of the launching intent and shows its title, its text and an
 * optional image. process starts an HttpTask for the qadvert.xml service with mHandler as its
 * target. Taskhandler then takes the reply text from msg.obj, parses it with Simple XML into a
 * Response and fills the views, hiding the progress overlay on every path. The left title button
 * closes the screen.
 */
package cn.jalmetia.client3.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.Advert;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AdverDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView adTitle;
	private TextView adContent;
	private ImageView adImg;
	private Advert ad;
	private String id;
	private RelativeLayout progbar;
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	private Taskhandler mHandler = new Taskhandler();

	@Override
	protected void findViewById() {
		adTitle = (TextView) findViewById(R.id.adver_title);
		adContent = (TextView) findViewById(R.id.adver_content);
		adImg = (ImageView) findViewById(R.id.adver_img);
		progbar = (RelativeLayout) findViewById(R.id.progbar);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.advert_detail);
		app.addActivity(this);
	}

	@Override
	protected void process() {
		imageLoader = ImageLoader.getInstance();
		// While an image loads, a stub shows in its place. Images are cached in memory and on
		// disk, scaled exactly to the view and drawn with a corner radius of 20.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.web_image_default_icon_550_350)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		setTitle(getString(R.string.advert));
		// A missing extra gives null, and string concatenation then sends the text "id=null".
		id = getIntent().getStringExtra("id");
		// With no network no request is sent; the progress bar is hidden and the base class shows
		// "暂无网络".
		if (JalmetiaUtils.isNetworkConnected(this)) {
			HttpTask task = new HttpTask(buildUrl(
					"/service/advert/qadvert.xml", "id=" + id), null, mHandler,
					0);
			task.start();
		} else {
			progbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();

	}

	/**
	 * The handler is created as a field while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	public class Taskhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			// A null obj is handled as a failed request: the overlay is hidden and a retry toast
			// is shown.
			if (resource == null) {
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			} else {
				try {
					Response response = serializer.read(Response.class,
							resource);
					// Only the first advert is shown. An empty list throws here, and the catch below
					// hides the progress bar and shows a network toast.
					if (response.getAdverts() != null) {
						ad = response.getAdverts().get(0);
						adTitle.setText(ad.getTitle());
						// Carriage returns become line feeds, so "a\r\nb" turns into "a\n\nb".
						adContent.setText(StringUtils.replaceChars(
								ad.getContent(), '\r', '\n'));
						String imageContent = ad.getImgContent();
						if (imageContent != null) {
							// The image path from the reply is appended to a fixed server base, so
							// it is expected to be a relative path.
							imageLoader.displayImage(
									"http://app-server.example" + imageContent,
									adImg);
							adImg.setVisibility(View.VISIBLE);
						} else {
							adImg.setVisibility(View.GONE);
						}

					}
					// This also runs when getAdverts() is null, so the overlay goes away even
					// though the views stay empty.
					progbar.setVisibility(View.GONE);

				} catch (Exception e) {
					e.printStackTrace();
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				}
			}
		}
	}
}
