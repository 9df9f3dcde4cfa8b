/*
 * Shows a single information item loaded by the id passed in the intent. process starts the
 * request, and TaskHandler parses the XML reply, fills the title, time and content views, and sets
 * up an image pager with dot indicators when the item has images. The item kept in info is what
 * the collect button later posts, with the logged-in member id, as a collect request;
 * PostTaskHandler turns that reply into a toast. The share button uses the shown title. Both
 * replies arrive as strings in Message.obj, and the detail handler treats null as a failed
 * request.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.adapter.InfoDetailAdapter;
import cn.jalmetia.client3.adapter.MyPageChangeListener;
import cn.jalmetia.client3.adapter.PagerContentProvider;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Information;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class InfoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView infoTitle;
	private TextView infoTime;
	private TextView infoContent;
	private View shareBtn;
	private View collectBtn;
	/**
	 * Set only by TaskHandler from the first record of the reply; it stays null until then, which
	 * the collect button checks.
	 */
	private Information info;
	/**
	 * Item id from the infoId intent extra; 0 when the extra is absent, and sent as the id query
	 * parameter.
	 */
	private int id;

	/**
	 * Created with the activity, so handleMessage runs on the looper of the thread that builds the
	 * activity.
	 */
	private TaskHandler mHandler = new TaskHandler();
	private TextView title;
	private ViewPager viewPager;
	private PagerContentProvider pagerContentProvider;
	private LinearLayout circleViewsLayout;
	private View viewPagerLayout;
	private RelativeLayout progbar;

	@Override
	protected void findViewById() {

		infoTitle = (TextView) this.findViewById(R.id.info_title);
		infoTime = (TextView) this.findViewById(R.id.info_time);
		infoContent = (TextView) this.findViewById(R.id.info_content);
		shareBtn = this.findViewById(R.id.share_layout);
		collectBtn = this.findViewById(R.id.collection_layout);
		shareBtn.setOnClickListener(new MyOnClickListener());
		collectBtn.setOnClickListener(new MyOnClickListener());

		title = (TextView) this.findViewById(R.id.title_bar_text);
		viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		circleViewsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);
		viewPagerLayout = findViewById(R.id.detail_viewPager_layout);

		// getSp is called before getInt reads the stored screen width; a missing value gives 0 and
		// so a zero-size pager.
		SharedPrefHelper.getSp(this);
		int screenWith = SharedPrefHelper.getInt("screenWidth", 0);
		// The pager height is 7/11 of the width: 1080 px wide gives 1080 / 11 = 98.18, times 7 =
		// 687.27, truncated to 687.
		int hight = (int) (((double) screenWith / 11) * 7);
		
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				screenWith, hight);
		viewPagerLayout.setLayoutParams(linearLayoutParams);
		
		progbar = (RelativeLayout) findViewById(R.id.progbar);
	}

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.info_detail);

	}

	@Override
	protected void process() {
		setTitle(getString(R.string.infodetail));
		id = this.getIntent().getIntExtra("infoId", 0);
		// When offline no request starts, so the handler never runs; the progress bar is hidden
		// here instead.
		if (JalmetiaUtils.isNetworkConnected(this)) {
			// Query string id=<id>, no request body, and 0 as the last HttpTask argument.
			new HttpTask(buildUrl("/service/infrm/qinfrm.xml",
					"id=" + id), null, mHandler, 0).start();
		} else {
			progbar.setVisibility(View.GONE);
		}

	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	public class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			System.err.println(resource);
			Serializer serializer;
			if (resource == null) {
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			} else {
				serializer = new Persister();
				try {
					Response response = serializer.read(Response.class,
							resource);

					// Only the first record of the list is shown; an empty non-null list throws,
					// and the catch hides the progress bar and shows a network toast.
					if (response.getInformations() != null) {
						info = response.getInformations().get(0);
						infoTitle.setText(info.getTitle().trim());
						SpannableStringBuilder spannable = new SpannableStringBuilder(
								"(" + info.getAccessCount() + "次阅览)");
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.BLACK);
						spannable.setSpan(span, 0, spannable.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						// Keeps the first ten characters of the publish time; a shorter value
						// throws and ends in the catch below.
						infoTime.setText(info.getPublishTime().substring(0, 10));

						// Each carriage return becomes a line feed, so a CR LF pair shows as two
						// line breaks.
						infoContent.setText(StringUtils.replaceChars(
								info.getContent(), '\r', '\n'));
						// No images hides the pager; a count of one shows the pager without the
						// dot row, and more than one shows both.
						if (info.getImgCount() != 0) {
							if (info.getImgCount() > 1) {
								circleViewsLayout.setVisibility(View.VISIBLE);
							} else {
								circleViewsLayout.setVisibility(View.GONE);
							}

							viewPagerLayout.setVisibility(View.VISIBLE);
							// The URL list is derived from the stored URL field and the count; its
							// size, not imgCount, sets how many dot views are made.
							ArrayList<String> imageUrlList = JalmetiaUtils
									.getAllImgUrl(info.getImgUrl(),
											info.getImgCount());
							ArrayList<ImageView> viewList = new ArrayList<ImageView>();

							ArrayList<View> circleViewList = PagerContentProvider
									.getInstance(context).getCircleViews(
											InfoDetailActivity.this,
											imageUrlList.size());

							viewPager.setAdapter(new InfoDetailAdapter(
									InfoDetailActivity.this, imageUrlList));
							viewPager
									.setOnPageChangeListener(new MyPageChangeListener(
											PagerContentProvider
													.getInstance(context)
													.getCircleImageViews(),
											viewPager));
							// Each dot view is appended to the row below the pager.
							for (int i = 0; i < circleViewList.size(); i++) {
								circleViewsLayout.addView(circleViewList.get(i));
							}

						} else {
							viewPagerLayout.setVisibility(View.GONE);
						}
					}
					progbar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Bound as the title bar's left button listener in setListener; any click closes the
		// screen.
		finish();
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.share_layout:
				// Shares whatever text the title view holds, which before the detail has loaded is
				// not the item's title.
				shareAction(infoTitle.getText().toString());
				break;
			case R.id.collection_layout:
				// A user who is not logged in is sent to the user center and nothing is posted.
				if (!JalmetiaUtils.getInstance(InfoDetailActivity.this)
						.checkIsUserLogin()) {
					Intent intent = new Intent(InfoDetailActivity.this,
							UserCenterFragmentActivity.class);
					startActivity(intent);
					return;
				}
				// info is null until the detail response arrives, or when the item was not found;
				// there is nothing to collect then.
				if (info == null) {
					break;
				}
				ArrayList<Paramater> Params = new ArrayList<Paramater>();
				Paramater titlePara = new Paramater("title", info.getTitle());
				Paramater publishTime = new Paramater("publishTime",
						info.getPublishTime());
				Paramater contentType = new Paramater("contentType", "4");
				// imgUrl is sent only for a non-blank cover, and it is added ahead of the other
				// parameters.
				if (info.getCover() != null
						&& !"".equals(info.getCover().trim())) {
					Paramater imgPara = new Paramater("imgUrl",
							info.getCover());
					Params.add(imgPara);
				}
				Paramater contentId = new Paramater("contentId",
						String.valueOf(info.getId()));

				Paramater memberId = new Paramater("memberId",
						String.valueOf(PrefHelper.getUserId(InfoDetailActivity.this)));
				Params.add(titlePara);
				Params.add(publishTime);
				Params.add(contentType);
				Params.add(contentId);
				Params.add(memberId);
				// The parameters go under a collect element, posted as the request body with no
				// query string.
				String paramXml = JalmetiaUtils.buildXML("collect", Params);
				new HttpTask(buildUrl("/service/cllct/icllct.xml",
						null), paramXml, new PostTaskHandler(), 0).start();
				break;

			default:
				break;
			}
		}
	}

	class PostTaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				// Code 1 and code -1 each give their own toast; any other code shows nothing, and
				// a parse error is only printed.
				if (response.getCode() == 1) {
					Toast.makeText(InfoDetailActivity.this, "收藏成功！",
							Toast.LENGTH_SHORT).show();
				}
				if (response.getCode() == -1) {
					Toast.makeText(InfoDetailActivity.this, "您已经收藏过这条信息了！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
