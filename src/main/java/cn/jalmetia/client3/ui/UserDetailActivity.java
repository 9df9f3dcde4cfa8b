/*
 * Loads one company's details by querying the company list service with an id filter taken from
 * the userID extra. It then fills the detail views and wires the call, email, share, collect and
 * supply/buy actions. process posts the XML request through HttpTask. TaskHandler parses the
 * reply, stores its first user in the user field, calls initView and reveals detailPart. The user
 * field stays null until that reply arrives, and the action branches of onClick read it.
 * Collecting sends a second request, whose response code PostTaskHandler reports as a toast.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 企业详情页面
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
	private View detailPart;
	private ImageView headImg;
	private TextView comName;
	private TextView userType;
	private TextView userArea;
	private TextView userIndustry;
	private TextView userScope;
	private TextView contactName;
	private TextView telephone;
	private TextView email;
	private TextView address;
	private TextView content;
	private User user;
	/**
	 * Area text for userArea. It comes from the proArea extra, or initView builds it from the
	 * user's province and area names when the caller sent none.
	 */
	private String proArea;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.user_detail);
	}

	@Override
	protected void findViewById() {
		detailPart = findViewById(R.id.user_detailpart);
		headImg = (ImageView) findViewById(R.id.user_head_img);
		comName = (TextView) findViewById(R.id.com_name);
		userType = (TextView) findViewById(R.id.user_type);
		userArea = (TextView) findViewById(R.id.user_area);
		userIndustry = (TextView) findViewById(R.id.user_industry);
		userScope = (TextView) findViewById(R.id.user_scope);
		contactName = (TextView) findViewById(R.id.user_contact_name);
		telephone = (TextView) findViewById(R.id.user_telephone);
		email = (TextView) findViewById(R.id.user_email);
		address = (TextView) findViewById(R.id.user_address);
		content = (TextView) findViewById(R.id.user_content);
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		findViewById(R.id.share_layout).setOnClickListener(this);
		findViewById(R.id.collection_layout).setOnClickListener(this);
		findViewById(R.id.img_call_phone).setOnClickListener(this);
		findViewById(R.id.img_send_email).setOnClickListener(this);
		findViewById(R.id.btn_to_supply).setOnClickListener(this);
		findViewById(R.id.btn_to_buy).setOnClickListener(this);
	}

	@Override
	protected void process() {
		setTitle("企业详情");
		// -1 when the extra is missing, and that value is still sent as the id filter.
		int userId = getIntent().getIntExtra("userID", -1);
		// 列表、搜索和首页传入"省 市"，其他入口不传，此时取企业自己的省市
		proArea = getIntent().getStringExtra("proArea");

		// 企业详情没有单独的接口，按 id 过滤企业列表
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		params.add(new Paramater("id", userId + ""));
		String paramXml = buildXML("user", params);
		// With no network no request is made and no dialog is shown, so the detail views are never
		// filled.
		if (JalmetiaUtils.isNetworkConnected(this)) {
			buildProgrssDialog(null, "加载中...");
			// Asks for page 1 of the list. TaskHandler uses only the first user of the reply.
			new HttpTask(buildUrl("/service/usr/qcomlstp.xml", "page=1"), paramXml, new TaskHandler(), 0).start();
		}
	}

	private void initView() {
		// Needs user to be set. A userType other than 1 or 2 leaves the type text as the layout
		// had it.
		comName.setText(user.getComName());
		// 1：普通会员，2：验证会员
		if (user.getUserType() == 1) {
			userType.setText(R.string.normal_member);
		} else if (user.getUserType() == 2) {
			userType.setText(R.string.vip_member);
		}
		// Built only when no caller passed proArea. For example, province Guangdong and area
		// Shenzhen give "Guangdong Shenzhen".
		if (proArea == null) {
			proArea = user.getProvinceName() + " " + user.getAreaName();
		}
		userArea.setText(proArea);
		// The industry name is looked up by the user's hyType in the application's industry map.
		userIndustry.setText(app.getIndustriesMap().get(user.getHyType()));
		userScope.setText(user.getComScope());
		contactName.setText(user.getContacter());
		telephone.setText(user.getComPhone());
		email.setText(user.getComEmail());
		address.setText(user.getComAddress());
		content.setText(user.getComIntroduction());

		String imgUrl = user.getUserLogo();
		// The logo is a relative path. A null or blank path keeps the layout's image, and a failed
		// load shows the default icon.
		if (imgUrl != null && !imgUrl.trim().equals("")) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.web_image_default_icon_80_80).cacheInMemory().cacheOnDisc().build();
			// The relative logo path is appended to a fixed media host.
			ImageLoader.getInstance().displayImage("http://media.example" + imgUrl, headImg, options);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.home_title_left:
			finish();
			break;
		case R.id.img_call_phone:
			// Dials only when a non-blank phone exists. ACTION_CALL places the call directly
			// instead of opening the dialer.
			if (user.getComPhone() != null && !"".equals(user.getComPhone().trim())) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getComPhone()));
				startActivity(intent);
			}
			break;
		case R.id.img_send_email:
			if (user.getComEmail() != null && !"".equals(user.getComEmail().trim())) {
				// A mailto URI with ACTION_SENDTO narrows the choice to email apps.
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + user.getComEmail()));
				startActivity(intent);
			}
			break;
		case R.id.share_layout:
			shareAction(user.getComName());
			break;
		case R.id.collection_layout:
			// 未登录时先去会员中心登录
			if (!JalmetiaUtils.getInstance(this).checkIsUserLogin()) {
				// Not logged in: the user is sent to the member center, and nothing is collected.
				startActivity(new Intent(this, UserCenterFragmentActivity.class));
			} else if (JalmetiaUtils.isNetworkConnected(this)) {
				ArrayList<Paramater> params = new ArrayList<Paramater>();
				// imgUrl is sent only for a non-blank logo, as the raw relative path.
				if (user.getUserLogo() != null && !"".equals(user.getUserLogo().trim())) {
					params.add(new Paramater("imgUrl", user.getUserLogo()));
				}
				params.add(new Paramater("title", user.getComName()));
				// 内容类型,1供应2求购3展会4资讯5企业
				params.add(new Paramater("contentType", "5"));
				// The collected item is this company, identified by its user id.
				params.add(new Paramater("contentId", String.valueOf(user.getId())));
				// The member who collects, read from PrefHelper.
				params.add(new Paramater("memberId", String.valueOf(PrefHelper.getUserId(this))));
				String paramXml = buildXML("collect", params);
				new HttpTask(buildUrl("/service/cllct/icllct.xml", null), paramXml, new PostTaskHandler(), 0).start();
			} else {
				Toast.makeText(this, "暂无网络", 1000).show();
			}
			break;
		case R.id.btn_to_supply:
		case R.id.btn_to_buy:
			// datetype 0 是该企业的供应，1 是求购
			intent = new Intent(this, HisSupplybuyActivity.class);
			// Both buttons share this branch, and the pressed button's id picks the datetype.
			intent.putExtra("datetype", v.getId() == R.id.btn_to_buy ? 1 : 0);
			intent.putExtra("memberId", user.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the progress dialog before any check, so the dialog also closes when the reply is null
	 * or fails to parse.
	 */
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			String resource = (String) msg.obj;
			// A null obj means the request failed, and the page is left unfilled.
			if (resource == null) {
				showToast("网络状态不佳，请重试");
				return;
			}
			try {
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				if (response.getUsers() != null) {
					// Takes the first user of the filtered list. A parse error is only printed,
					// and detailPart keeps its current visibility.
					user = response.getUsers().get(0);
					initView();
					detailPart.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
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
				// Code 1 means newly collected and -1 means already collected. Any other code
				// shows nothing.
				if (response.getCode() == 1) {
					showToast("收藏成功！");
				}
				if (response.getCode() == -1) {
					showToast("您已经收藏过这条信息了！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
