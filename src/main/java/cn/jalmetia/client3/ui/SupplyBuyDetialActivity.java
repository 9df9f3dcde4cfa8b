/*
 * Shows one supply or demand listing fetched from the server by id, and offers call, share,
 * collect, company-profile and advice actions on it. process reads the intent extras and posts an
 * XML id query. ItemTaskHandler parses the XML reply, keeps the first listing in item, fills the
 * text views through initView and sets up the image pager. The detail container starts hidden and
 * is shown only once a listing arrives. The progress bar is hidden when the fetch succeeds, fails
 * or is skipped. onClick reads the shared item and userId fields, and collecting posts a second
 * XML request whose reply goes to PostTaskHandler.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.adapter.InfoDetailAdapter;
import cn.jalmetia.client3.adapter.MyPageChangeListener;
import cn.jalmetia.client3.adapter.PagerContentProvider;
import cn.jalmetia.client3.custom.CustomScrollView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.BuySupply;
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

/**
 * 供求信息详情页面
 */
public class SupplyBuyDetialActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the parsed listings from the reply; only its first entry is shown.
	 */
	private ArrayList<BuySupply> supplyItem = new ArrayList<BuySupply>();
	private TextView detialTitle;
	private TextView detialType;
	private TextView detialNum;
	private TextView detialPrice;
	private TextView detialName;
	private TextView detialContent;
	private TextView detialAddress;
	private TextView detialCall;
	/**
	 * Null until ItemTaskHandler gets a reply, and every click handler except back and share reads
	 * it.
	 */
	private BuySupply item;
	private Button advice;
	private RelativeLayout call;
	private View shareBtn;
	private View collectionBtn;
	private RelativeLayout progbar;
	/**
	 * Taken from the "flag" extra. 0 picks the block_name2 title and collect contentType "1"; any
	 * other value, including the default -1, picks block_name3 and "2".
	 */
	private int flag;
	/**
	 * The poster's member id, parsed from the listing; the company row passes it on to
	 * UserDetailActivity.
	 */
	private int userId;
	private ViewPager viewPager;
	private LinearLayout circleViewsLayout;
	private PagerContentProvider pagerContentProvider;
	private RelativeLayout readCom;
	private CustomScrollView detailContianer;
	private View viewPagerLayout;

	@Override
	protected void findViewById() {
		detialTitle = (TextView) findViewById(R.id.detial_title);
		collectionBtn = findViewById(R.id.collection_layout);
		detialNum = (TextView) findViewById(R.id.detial_num);
		detialPrice = (TextView) findViewById(R.id.detial_price);
		detialName = (TextView) findViewById(R.id.detial_name);
		detialType = (TextView) findViewById(R.id.detial_type);
		detialContent = (TextView) findViewById(R.id.detial_content);
		detialAddress = (TextView) findViewById(R.id.detial_add);
		detialCall = (TextView) findViewById(R.id.detial_phone);
		advice = (Button) findViewById(R.id.btn_advice);
		call = (RelativeLayout) findViewById(R.id.btn_call);
		shareBtn = findViewById(R.id.share_layout);
		viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		circleViewsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);
		readCom = (RelativeLayout) findViewById(R.id.layout9);
		viewPagerLayout = findViewById(R.id.detail_viewPager_layout);
		SharedPrefHelper.getSp(this);
		// The width is read from shared preferences stored under "screenWidth". If it is missing,
		// the default 0 gives a pager area of zero size.
		int screenWith = SharedPrefHelper.getInt("screenWidth", 0);
		// The height is a fixed fraction of the width. For example, 1100 px times
		// 0.6363636363636364 truncates to 700 px.
		int hight = (int) (screenWith * 0.6363636363636364);
		viewPagerLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWith, hight));

		progbar = (RelativeLayout) findViewById(R.id.progbar);
		detailContianer = (CustomScrollView) findViewById(R.id.detial_container);
		detailContianer.setVisibility(View.GONE);
	}

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.supply_buy_detial);
	}

	/**
	 * Copies the listing stored in item into the text views, so item must be set first.
	 */
	public void initView() {
		detialTitle.setText(item.getTitle());
		detialType.setText(item.getCategoryName());
		detialNum.setText(item.getStock());

		// A price of -1 shows the "面议" text instead of a number.
		if (-1 == item.getPrice()) {
			detialPrice.setText("面议");
			detialPrice.setTextColor(Color.RED);
		} else {
			ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255, 0, 0));
			SpannableStringBuilder spannable = new SpannableStringBuilder("￥" + item.getPrice());
			// The span covers only index 0, the "￥" sign; the digits that follow get their colour
			// from setTextColor.
			spannable.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			detialPrice.setText(spannable);
			detialPrice.setTextColor(Color.RED);
		}
		// Covers a null, blank or whitespace-only company name, all of which show the "暂无"
		// placeholder.
		if (null == item.getComName() || "" == item.getComName() || item.getComName().trim().length() <= 0) {
			detialName.setText("公司： 暂无");
		} else {
			detialName.setText("公司： " + item.getComName());
		}
		detialAddress.setText(item.getMapAddress());

		// Carriage returns in the content become newlines, so "a\rb" is shown on two lines.
		detialContent.setText(StringUtils.replaceChars(item.getContent(), '\r', '\n'));
		if (null == item.getComPhone()) {
			detialCall.setText("电话： 暂无");
		} else {
			detialCall.setText("电话： " + item.getComPhone());
		}

	}

	@Override
	protected void process() {
		flag = getIntent().getIntExtra("flag", -1);
		if (flag == 0) {
			this.setTitle(getString(R.string.block_name2));
		} else {
			this.setTitle(getString(R.string.block_name3));
		}
		String itemId = getIntent().getStringExtra("id");
		String memberId = getIntent().getStringExtra("memberId");

		// When the poster is the logged-in user, the advice button is hidden, so nobody can advise
		// on their own listing.
		if (memberId != null && Integer.parseInt(memberId) == PrefHelper.getUserId(this)) {
			findViewById(R.id.btn_advice).setVisibility(View.GONE);
		}

		ArrayList<Paramater> idParams = new ArrayList<Paramater>();
		Paramater idPara = new Paramater("id", itemId);
		idParams.add(idPara);
		// The XML body carries a single "id" element taken from the "id" extra.
		String idParamXml = buildXML("buysupply", idParams);

		// Without a network, no request is sent and the progress bar is hidden.
		if (JalmetiaUtils.isNetworkConnected(this)) {
			new HttpTask(this.buildUrl("/service/buysup/qbuysup.xml", null), idParamXml, new ItemTaskHandler(), 0).start();
		} else {
			progbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		call.setOnClickListener(this);
		advice.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		readCom.setOnClickListener(this);
	}

	/**
	 * Receives the fetch result as a String in msg.obj; a null result counts as a network failure.
	 */
	class ItemTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			if (resource != null) {
				try {
					Serializer serializer = new Persister();
					// Simple XML maps the reply onto Response. Malformed XML throws into the catch
					// below.
					Response response = serializer.read(Response.class, resource);
					supplyItem = response.getBuysupplys();
					if (supplyItem != null) {
						// Only the first item is used. An empty list throws here, and the catch
						// below then hides the progress bar and shows a network toast.
						item = supplyItem.get(0);
						// Trimmed before parsing, because the id arrives as text from the XML.
						userId = Integer.parseInt(item.getMemberId().trim());
						initView();

						// With no images, the pager area is hidden. The dot indicators appear only
						// for two or more images, for example three images give three dots.
						if (0 != item.getImgCount()) {
							if (item.getImgCount() > 1) {
								circleViewsLayout.setVisibility(View.VISIBLE);
							} else {
								circleViewsLayout.setVisibility(View.GONE);
							}
							viewPagerLayout.setVisibility(View.VISIBLE);
							ArrayList<String> imageUrlList = JalmetiaUtils.getAllImgUrl(item.getImgUrl(), item.getImgCount());
							ArrayList<String> newsImgTitles = new ArrayList<String>();

							// One circle view is made per image URL, so the dots match the pager
							// pages.
							ArrayList<View> circleViewList = PagerContentProvider.getInstance(context).getCircleViews(
									SupplyBuyDetialActivity.this, imageUrlList.size());

							InfoDetailAdapter infoAdapter = new InfoDetailAdapter(SupplyBuyDetialActivity.this, imageUrlList);
							if (viewPager != null) {
								viewPager.setAdapter(infoAdapter);
							}
							// The page listener gets the provider's circle image views, which it
							// uses to mark the current page.
							viewPager.setOnPageChangeListener(new MyPageChangeListener(PagerContentProvider.getInstance(context)
									.getCircleImageViews()));

							for (int i = 0; i < circleViewList.size(); i++) {
								circleViewsLayout.addView(circleViewList.get(i));
							}
						} else {
							viewPagerLayout.setVisibility(View.GONE);
						}
						// The details show only when the response carries an item, so their
						// buttons never act on a missing one.
						detailContianer.setVisibility(View.VISIBLE);
					}
					// Also runs when the reply has no listing list; then the details stay hidden
					// and no toast is shown.
					progbar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				}
			} else {
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");

			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.home_title_left:
				finish();
				break;
			case R.id.share_layout:
				// Shares the title text as currently displayed.
				shareAction(detialTitle.getText().toString());
				break;
			case R.id.collection_layout:
				// A user who is not logged in goes to the user centre instead of collecting.
				if (!JalmetiaUtils.getInstance(this).checkIsUserLogin()) {
					startActivity(new Intent(this,UserCenterFragmentActivity.class));
				} else {
					if (JalmetiaUtils.isNetworkConnected(this)) {
						ArrayList<Paramater> Params = new ArrayList<Paramater>();

						Paramater TitlePara = new Paramater("title", item.getTitle());

						// With a comma-separated list, only the first URL is sent: "a.jpg,b.jpg"
						// gives "a.jpg". A null or blank value adds no imgUrl parameter.
						if (item.getImgUrl() != null && !"".equals(item.getImgUrl().trim()) && item.getImgUrl().indexOf(",") > -1) {
							Paramater imgPara = new Paramater("imgUrl", item.getImgUrl().substring(0, item.getImgUrl().indexOf(",")));
							Params.add(imgPara);
						}

						// A single URL without a comma is sent whole.
						if (item.getImgUrl() != null && !"".equals(item.getImgUrl().trim()) && item.getImgUrl().indexOf(",") == -1) {
							Paramater imgPara = new Paramater("imgUrl", item.getImgUrl());
							Params.add(imgPara);
						}

						Paramater price = new Paramater("price", String.valueOf(item.getPrice()));

						Paramater publishTime = new Paramater("publishTime", item.getPublishTime());

						Paramater contentType;
						if (getIntent().getIntExtra("flag", -1) == 0) {

							contentType = new Paramater("contentType", "1");
						} else {
							contentType = new Paramater("contentType", "2");

						}

						Paramater contentId = new Paramater("contentId", item.getId());

						// This is the logged-in user, who does the collecting, not the poster held
						// in userId.
						Paramater memberId = new Paramater("memberId", String.valueOf(PrefHelper.getUserId(this)));

						Params.add(TitlePara);
						Params.add(price);
						Params.add(publishTime);
						Params.add(contentType);
						Params.add(contentId);
						Params.add(memberId);

						String idParamXml = buildXML("collect", Params);
						new HttpTask(this.buildUrl("/service/cllct/icllct.xml", null), idParamXml, new PostTaskHandler(), 0).start();
					} else {
						Toast.makeText(this, "暂无网络", 1000).show();
					}
				}
				break;
			case R.id.layout9:
				// The company profile opens only when a company name is shown, matching the "暂无"
				// case in initView.
				if (item.getComName() != null && "" != item.getComName() && item.getComName().trim().length() > 0) {
					Intent comIntent = new Intent(this, UserDetailActivity.class);
					comIntent.putExtra("userID", userId);
					startActivity(comIntent);
				}

				break;
			case R.id.btn_call:
				// The number itself is dialled, not the label; with no number ("暂无") there is no call.
				if (item.getComPhone() != null) {
					intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getComPhone()));
					startActivity(intent);
				}
				break;
			case R.id.btn_advice:
				if (!JalmetiaUtils.getInstance(this).checkIsUserLogin()) {
					startActivity(new Intent(this,UserCenterFragmentActivity.class));
				} else {
					Intent adviceIntent = new Intent(this, PublishAdviceActivity.class);
					String itemId = getIntent().getStringExtra("id");
					adviceIntent.putExtra("infoId", itemId);
					// flag goes out as a string under "dateType", and "data_type" carries the int
					// 1.
					adviceIntent.putExtra("dateType", String.valueOf(flag));

					// 标记是来着与供求页面
					adviceIntent.putExtra("data_type", 1);
					adviceIntent.putExtra("isAsk", "1");
					adviceIntent.putExtra("memberId", String.valueOf(PrefHelper.getUserId(this)));
					// The title is passed through formatString with a limit of 8 before it reaches
					// the advice page.
					adviceIntent.putExtra("title", JalmetiaUtils.getInstance(this).formatString(item.getTitle(), 8));

					startActivity(adviceIntent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the collect reply. Code 1 means saved and -1 means already saved; any other code
	 * shows nothing.
	 */
	class PostTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				if (response.getCode() == 1) {
					showToast("收藏成功！");
				}

				if (response.getCode() == -1) {
					showToast("您已经收藏过这条信息了！");
				}

			} catch (Exception e) {
				// Any parse failure, including a null reply, is only logged, and the user sees no
				// message.
				e.printStackTrace();
			}
		}
	}
}
