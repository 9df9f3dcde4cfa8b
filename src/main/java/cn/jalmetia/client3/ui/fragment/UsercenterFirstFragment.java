/*
 * Shows the signed-in user's profile page, which includes company, name, member type, registration
 * time and a head portrait loaded over the network. Taps on the page either move to other
 * user-center screens inside the usercenter_parent_fragment container or open the logout dialog.
 * Changing the portrait is a chain of activity results: gallery (1) or camera (2) leads to doCrop,
 * which starts a crop that returns as request 3. saveCropImg then writes the cropped image and
 * uploads it. TaskHandler receives the upload's reply, stores the new logo path and reloads the
 * image.
 */
package cn.jalmetia.client3.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.custom.MenuPop;
import cn.jalmetia.client3.ui.HomeFragmentActivity;
import cn.jalmetia.client3.utils.ImageDownloader;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client3.utils.UploadFileTask;
import cn.jalmetia.client8_375.R;

import java.io.File;

public class UsercenterFirstFragment extends BaseFragment implements View.OnClickListener {

	private Button btnModifyPaw;
	private Button btnApplyUpdate;
	private Button leftButton;
	private TextView txtUserCenter;
	private TextView txtUserName;
	private TextView txtUserType;
	private TextView txtRegisterTime;
	/**
	 * Filled by both process and TaskHandler through the shared imgDownLoader, so a successful
	 * upload replaces the portrait in place.
	 */
	private ImageView userLogo;
	private RelativeLayout layoutHead;
	/**
	 * Root view kept from findViewById so the upload menu popup has a view to attach to.
	 */
	private View tempView;
	private FragmentTransaction ft;
	private LinearLayout menuList0,menuList1,menuList2;
	private LinearLayout menuList3,menuList4,menuList5;
	/**
	 * Set in onCreateView; its application context (mContext) is what the popup menu receives.
	 */
	private FragmentActivity parentActivity;
	private SharedPrefHelper sp;
	private Context mContext;
	private ImageDownloader imgDownLoader = new ImageDownloader();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity must be captured before loadLayout and before any later setup that reads
		// parentActivity.
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		View v = loadLayout(inflater, container);

		return v;
	}
	protected void findViewById(View v) {
		btnModifyPaw = (Button) v.findViewById(R.id.btn_go_modify_paw);
		btnApplyUpdate = (Button) v.findViewById(R.id.btn_go_apply_update);
		txtUserCenter = (TextView) v.findViewById(R.id.txt_user_center1);
		txtUserName = (TextView) v.findViewById(R.id.txt_user_center_user_name);
		txtUserType = (TextView) v.findViewById(R.id.txt_user_center_user_type);
		txtRegisterTime = (TextView) v
				.findViewById(R.id.txt_user_center_register_time);
		userLogo = (ImageView) v.findViewById(R.id.img_head_portrait);
		layoutHead = (RelativeLayout) v
				.findViewById(R.id.layout_head_portrait);

		tempView = v;

		menuList0 = (LinearLayout) v.findViewById(R.id.user_center_lv0);
		menuList1 = (LinearLayout) v.findViewById(R.id.user_center_lv1);
		menuList2 = (LinearLayout) v.findViewById(R.id.user_center_lv2);
		menuList3 = (LinearLayout) v.findViewById(R.id.user_center_lv3);
		menuList4 = (LinearLayout) v.findViewById(R.id.user_center_lv4);
		menuList5 = (LinearLayout) v.findViewById(R.id.user_center_lv5);
	}
	protected View loadLayout(LayoutInflater inflater, ViewGroup container){
		// The false flag inflates without attaching, because the returned view is handed back from
		// onCreateView rather than added to container here.
		View v = inflater.inflate(R.layout.usercenter_first_page, container,
				false);
		return v;
	}
	/**
	 * Overload with no work; inflation happens only in the two-argument version.
	 */
	protected void loadLayout(){
	    }
	protected void process() {
		setTitle(getString(R.string.block_name06));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("退出登录");
		setLeftButtonListener(this);
		sp = SharedPrefHelper.getSp(parentActivity);
		// A verified member (type 2) cannot request an update, so the button is hidden; with no
		// stored type the default 1 keeps it visible.
		if(SharedPrefHelper.getInt("user_type", 1)==2){
			btnApplyUpdate.setVisibility(View.GONE);
		}
		txtUserCenter.setText(SharedPrefHelper.getString("company_name", ""));
		txtUserName.setText(SharedPrefHelper.getString("user_name", ""));
		int type = SharedPrefHelper.getInt("user_type", 0);
		if (type == 1) {// 判断条件为用户类型，1：普通会员，2：验证会员
			txtUserType.setText(R.string.normal_member);
		} else if (type == 2) {
			txtUserType.setText(R.string.vip_member);
		} else {
			// Any other value, such as 0 when nothing is stored or -1 after logout, leaves the
			// label blank.
			txtUserType.setText("    ");
		}
		txtRegisterTime.setText(SharedPrefHelper.getString(
				"user_reg_time", ""));
		
		File logoFile = new File(Environment.getExternalStorageDirectory(),
				"/myImage/" + SharedPrefHelper.getString("user_name", "")
						+ ".obj");
		String logo =SharedPrefHelper.getString("user_logo", "");
		// The stored logo is a server-relative path that is appended to the host; an empty value
		// requests the host root.
		System.out.println("http://server.example"+logo);
		imgDownLoader.download("http://server.example"+logo, userLogo);
	}

	protected void setListener() {
		rightButton.setOnClickListener(this);
		btnModifyPaw.setOnClickListener(this);
		btnApplyUpdate.setOnClickListener(this);
		layoutHead.setOnClickListener(this);
		menuList0.setOnClickListener(this);
		menuList1.setOnClickListener(this);
		menuList2.setOnClickListener(this);
		menuList3.setOnClickListener(this);
		menuList4.setOnClickListener(this);
		menuList5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click, but only the lv4 and lv5 branches use and commit
		// it; the other branches go through setFragment.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (v.getId()) {

		case R.id.home_title_left:
			Intent mIntent = new Intent(parentActivity, HomeFragmentActivity.class);
			startActivity(mIntent);
			break;

		case R.id.home_title_right:
			dialog();
			break;

		// The popup offers the picture sources whose results come back to onActivityResult as
		// request 1 or 2.
		case R.id.layout_head_portrait:// 上传图像
			new MenuPop(mContext,this,tempView).show();
			break;

		case R.id.btn_go_modify_paw: // 修改密码
			ModifyPawFragment modifyPawFragment = new ModifyPawFragment();
			setFragment(R.id.usercenter_parent_fragment, "usercenter", modifyPawFragment);
			break;
			
		case R.id.btn_go_apply_update: // 申请更新
			ApplyUpdateFragment applyUpdateFragment = new ApplyUpdateFragment();
			setFragment(R.id.usercenter_parent_fragment, "usercenter", applyUpdateFragment);
			break;
		case R.id.user_center_lv0: // 修改用户信息
			EditUserFragment editUserFragment = new EditUserFragment();
			setFragment(R.id.usercenter_parent_fragment, "usercenter", editUserFragment);
			break;
		case R.id.user_center_lv1: // 我的供应
			MySupplyBuyFragment supplyListFragment = new MySupplyBuyFragment();
			// Flag 0 selects the supply list and flag 1 the buy list in the same fragment class.
			supplyListFragment.setFlag(0);
			setFragment(R.id.usercenter_parent_fragment, "usercenter", supplyListFragment);
			break;
		case R.id.user_center_lv2: // 我的求购
			MySupplyBuyFragment buyListFragment = new MySupplyBuyFragment();
			buyListFragment.setFlag(1);
			setFragment(R.id.usercenter_parent_fragment, "usercenter", buyListFragment);
			break;
		case R.id.user_center_lv3:
			MyAdviceFragment adviceFragment = new MyAdviceFragment();
			setFragment(R.id.usercenter_parent_fragment, "usercenter", adviceFragment);
			break;
		case R.id.user_center_lv4:// 我的收藏
			ft.replace(R.id.usercenter_parent_fragment,
					new HistoryMessageFragment());
			MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
			ft.replace(R.id.usercenter_parent_fragment,
					myCollectionFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("usercenter");
			ft.commit();
			break;
		case R.id.user_center_lv5:// 历史消息
			ft.replace(R.id.usercenter_parent_fragment,
					new HistoryMessageFragment());
			// Fade transition plus a back stack entry named "usercenter", so Back pops the history
			// screen and restores this page.
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("usercenter");
			ft.commit();
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop delivers no intent, and the whole chain stops here.
		if (data == null) {
			return;
		} else {
			

			if (requestCode == 1) {//相册选择返回
				Uri uri = data.getData();
				doCrop(uri);
			} else if (requestCode == 2) {//照相选择后返回
				// Camera thumbnails always overwrite the same temporary file, so only the latest
				// capture is kept before cropping.
				String fileName = "111.obj";
				Bundle bunde;
				Uri uri;
				// Some cameras return a small bitmap under the "data" extra and others only a
				// content Uri; both paths end in doCrop.
				if(data.getExtras()!=null){
					Bitmap bitmap = (Bitmap) data.getExtras().get(
							"data");
					bunde = data.getBundleExtra("data");
					String path = Environment.getExternalStorageDirectory().getPath() + "/myImage/";
			
					JalmetiaUtils.writeToCard(bitmap, path, fileName);// 保存到sdcard
					uri = Uri
							.fromFile(new File(path + fileName));
					doCrop(uri);
				}else{
					uri = data.getData();
					doCrop(uri);
				}

			} else if (requestCode == 3) {// 剪切
				saveCropImg(data);
			}
		}
	}
	
	
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 96×96. Because return-data is true,
	 * the bitmap comes back inside the result extras and not as a file, which is why saveCropImg
	 * reads extras.getParcelable("data"). The result arrives as request code 3.
	 */
	private void doCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);// 输出图片大小
		intent.putExtra("outputY", 96);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
	}
	
	/**
	 * 在进行图像剪切之后，将图像信息传递过来
	 */
	private void saveCropImg(Intent data) {
		// Without extras there is no cropped bitmap, so nothing is saved or uploaded.
		Bundle extras = data.getExtras();
	
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/myImage/";

			// The file is named per user, so for user_name "li" the path is <external
			// storage>/myImage/li.obj; another login writes a different file.
			String fileName = SharedPrefHelper.getString("user_name", "") + ".obj";
			
			//Bitmap圆角处理
			bitmap = JalmetiaUtils.toRoundBitmap(bitmap, 20);
			
			JalmetiaUtils.writeToCard(bitmap, path, fileName);// 保存到sdcard
		
			// The uploaded file is the rounded bitmap just written, not the raw crop.
			String fromPath = path + fileName;
			
			doUploadTask(fromPath);

		}
	}
	/**
	 * 网络操作，将剪切后的图像文件交给UploadFileTask上传
	 */
	private void doUploadTask(String fromPath) {

		// TaskHandler dismisses this progress dialog when the upload reports back, so it must be
		// shown before the task starts.
		buildProgrssDialog("..", "正在联网操作，请稍后......");
		UploadFileTask uploadFileTask = new UploadFileTask(
				buildUploadUrl("/uploaduserlogo", null), fromPath,
				new TaskHandler(), 0);
		uploadFileTask.start();
	}

	/**
	 * Reads msg.obj as the server reply string. A reply that begins with "/" is taken as the new
	 * logo path: it is saved to preferences and downloaded into userLogo. Any other reply shows a
	 * busy-server toast. A null reply throws on startsWith after the dialog is dismissed, and the
	 * catch only prints it.
	 */
	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = "";
			try {
				result = (String) msg.obj;
				progress.dismiss();
				// Success is judged only by the leading slash; for example "/logo/li.png" counts
				// as success, and "error" does not.
				if(result.startsWith("/")){
					SharedPrefHelper.setString("user_logo", result);
					String logo =SharedPrefHelper.getString("user_logo", "");
					imgDownLoader.download("http://server.example"+logo, userLogo);
					showToast("图像更改成功");
				}else{
					showToast("服务器繁忙，请稍候再试");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注销确认对话框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定注销吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Logout clears the login flags, identity, profile and contact
						// preferences, and sets the numeric ids and types to -1, so process shows
						// a blank type after the next login screen.
						SharedPrefHelper.setBoolean("is_login", false);
						SharedPrefHelper.setBoolean("auto_login", false);
						SharedPrefHelper.setInt("user_id", -1);
						SharedPrefHelper.setString("user_name", "");
						SharedPrefHelper.setString("user_password", "");
						SharedPrefHelper.setString("user_reg_time", "");
						SharedPrefHelper.setString("user_logo", "");
						SharedPrefHelper.setInt("user_type", -1);
						SharedPrefHelper.setString("provice", "");
						SharedPrefHelper.setString("company_name", "");
						SharedPrefHelper.setString("city", "");
						SharedPrefHelper.setString("scope", "");
						SharedPrefHelper.setInt("class", -1);
						SharedPrefHelper.setString("introduce", "");
						SharedPrefHelper.setString("contacter", "");
						SharedPrefHelper.setString("phone", "");
						SharedPrefHelper.setString("email", "");
						SharedPrefHelper.setString("address", "");
						SharedPrefHelper.setString("user_logo", "");

						// The login screen replaces this page in the same container, with a null
						// back stack name.
						setFragment(R.id.usercenter_parent_fragment, null, new LoginFragment());
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
