/*
 * Login form for the user center. Once the view exists, onViewCreated looks up the views, wires
 * the listeners and sets the title. Pressing login checks that the trimmed name and password are
 * non-empty, then doLogin posts them as XML through an HttpTask. TaskHandler parses the reply into
 * a Response and branches on its code. Code 1 stores the user's profile through SharedPrefHelper
 * and swaps in UsercenterFirstFragment; codes -1 and -2 shake a field and show an error. Other
 * clicks go to find-password, register or the home activity.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.ui.HomeFragmentActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/** 登陆fragment **/
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private String TAG = "LoginFragment";
	// 用户名和密码
	public User user;
	private String userName;
	private String pwd;
	// 界面输入控件
	private EditText userNameEv;
	private EditText passWrdEv;
	// 是否自动登陆
	private Boolean isAutoLogin = false;
	// 控件
	private LinearLayout userNameLayout;
	private LinearLayout pwdLayout;
	private Button loginBtn;
	private Button goRegister;// 去注册
	private CheckBox autoLoginCheckbox;// 自动登陆
	private TextView findPawTextView;// 找回密码textView
	private TextView loginMessagetxt;
	private LinearLayout loginMessageLayout;
	private ImageView loginMessageIcon;

	private SharedPrefHelper sp;

	private FragmentActivity parentActivity;
	/**
	 * Reassigned on every click; only the register branch commits it.
	 */
	private FragmentTransaction ft;

	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity = getActivity();
		// The application context is kept, not the activity, and is used for animations and
		// SharedPrefHelper.
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: views must be found before setListener attaches to them.
		findViewById(view);
		setListener();
		setLeftButtonListener(this);
		process();
	}

	protected void findViewById(View container) {
		userNameLayout = (LinearLayout) container.findViewById(R.id.layout_username);
		userNameEv = (EditText) container.findViewById(R.id.et_login_username);
		userNameEv = (EditText) container.findViewById(R.id.et_login_username);
		passWrdEv = (EditText) container.findViewById(R.id.et_login_password);
		pwdLayout = (LinearLayout) container.findViewById(R.id.layout_password);
		loginBtn = (Button) container.findViewById(R.id.btn_login);
		goRegister = (Button) container.findViewById(R.id.btn_go_register);
		autoLoginCheckbox = (CheckBox) container.findViewById(R.id.ch_box_auto_login);
		findPawTextView = (TextView) container.findViewById(R.id.tv_find_paw);
		loginMessagetxt = (TextView) container.findViewById(R.id.login_message_txt);
		loginMessageLayout = (LinearLayout) container.findViewById(R.id.login_message);
		loginMessageIcon = (ImageView) container.findViewById(R.id.login_message_icon);
	}

	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.login, container, false);
		return v;
	}

	protected void loadLayout() {
	}

	protected void process() {
		setTitle(getString(R.string.login));
	}

	protected void setListener() {
		loginBtn.setOnClickListener(this);
		goRegister.setOnClickListener(this);
		findPawTextView.setOnClickListener(this);
		autoLoginCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isAutoLogin mirrors the checkbox and is read only after a successful login.
				isAutoLogin = isChecked;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 隐藏软键
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden before any click is handled.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		int id = v.getId();
		ft = getFragmentManager().beginTransaction();
		switch (id) {
			case R.id.tv_find_paw: {// 找回密码
				// This branch uses its own transaction and adds it to the back stack as "login",
				// so Back returns here. The register branch below does not add to the back stack.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.usercenter_parent_fragment, new FindPawFragment());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				ft.addToBackStack("login");
				ft.commit();
				break;
			}
			case R.id.btn_login:
				// Both inputs are trimmed, so input made only of spaces counts as empty.
				userName = userNameEv.getText().toString().trim();
				pwd = passWrdEv.getText().toString().trim();
				if ("".equals(userName)) {
					// 用户名为空
					Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
					userNameLayout.startAnimation(shake);
					setMessage(getString(R.string.user_login_name_null), 0);
					break;
				}
				// An empty name is checked before the password, so only one warning shows at a
				// time. Type 0 marks it as a local check.
				if ("".equals(pwd)) {
					// 密码为空
					Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
					pwdLayout.startAnimation(shake);
					setMessage(getString(R.string.user_login_pwd_null), 0);
					break;
				}

				// 登录
				doLogin();

				break;
			case R.id.btn_go_register:// 去注册
				ft.replace(R.id.usercenter_parent_fragment, new RegisterFragment());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				ft.commit();
				break;
			case R.id.home_title_left:// 点击返回
				// Back from the title bar starts HomeFragmentActivity rather than popping a
				// fragment.
				Intent mIntent = new Intent(parentActivity, HomeFragmentActivity.class);
				startActivity(mIntent);
				break;
		}
	}

	private void doLogin() {
		buildProgrssDialog("登  录", "正在登录请稍候...");
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater namePara = new Paramater("userName", userName);
		Paramater pwdPara = new Paramater("password", pwd);
		params.add(namePara);
		params.add(pwdPara);
		// The name and password are wrapped as user parameters by buildXML and sent as the request
		// body. The URL itself carries no query.
		String paramXml = buildXML("user", params);
		new HttpTask(buildUrl("/service/usr/login.xml", null), paramXml, new TaskHandler(), 0).start();
	}

	/**
	 * Type 0 shows the warn icon in orange, used for empty fields. Any other type shows the error
	 * icon in red, used for server rejections.
	 */
	private void setMessage(String msg, int type) {
		loginMessageLayout.setVisibility(LinearLayout.VISIBLE);
		if (type == 0) {
			loginMessageIcon.setImageResource(R.drawable.warn);
			loginMessagetxt.setTextColor(getResources().getColor(R.color.orange));
		} else {
			loginMessageIcon.setImageResource(R.drawable.error);
			loginMessagetxt.setTextColor(getResources().getColor(R.color.red));
		}
		loginMessagetxt.setText(msg);
	}

	class TaskHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				if (resource != null) {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);
					System.err.println(response.getCode());
					int response_code = response.getCode();
					// Code 1 with a null user list changes nothing except dismissing the dialog.
					// Codes other than 1, -1 and -2 show nothing at all.
					if (response_code == 1) {// 登录成功逻辑
						if (response.getUsers() != null) {
							// Only the first user in the reply is used.
							user = response.getUsers().get(0);
							int userId = user.getId();
							sp = SharedPrefHelper.getSp(mContext);
							SharedPrefHelper.setInt("user_id", userId);
							SharedPrefHelper.setString("user_name", userName);
							// The stored password is the result of SharedPrefHelper.hash, not the
							// typed text.
							SharedPrefHelper.setString("user_password", SharedPrefHelper.hash(pwd));
							SharedPrefHelper.setBoolean("is_login", true);
							// Only the first ten characters of the registration time are kept. A
							// shorter string throws here and lands in the catch block, which
							// resets is_login to false after it was set above.
							SharedPrefHelper.setString("user_reg_time", user.getRegTime().substring(0, 10));
							SharedPrefHelper.setString("user_logo", user.getUserLogo());
							SharedPrefHelper.setInt("user_type", user.getUserType());
							SharedPrefHelper.setString("provice", user.getProvinceName());
							SharedPrefHelper.setString("company_name", user.getComName());
							SharedPrefHelper.setString("city", user.getAreaName());
							SharedPrefHelper.setString("scope", user.getComScope());
							SharedPrefHelper.setInt("class", user.getHyType());
							SharedPrefHelper.setString("introduce", user.getComIntroduction());
							SharedPrefHelper.setString("contacter", user.getContacter());
							SharedPrefHelper.setString("phone", user.getComPhone());
							SharedPrefHelper.setString("email", user.getComEmail());
							SharedPrefHelper.setString("address", user.getComAddress());
							SharedPrefHelper.setString("user_logo", user.getUserLogo());
							Log.e("tag", "user.getUserLogo()-------->" + user.getUserLogo());
							// The auto-login flag is written on every success, so a login without
							// the box checked clears an earlier true value.
							if (isAutoLogin) {
								SharedPrefHelper.getSp(mContext);
								SharedPrefHelper.setBoolean("auto_login", true);
							} else {
								SharedPrefHelper.getSp(mContext);
								SharedPrefHelper.setBoolean("auto_login", false);
							}
							// The inputs are cleared after the transaction commits, so a later
							// return to a fresh form starts empty.
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.replace(R.id.usercenter_parent_fragment, new UsercenterFirstFragment());
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
							ft.commit();

							// 清空输入
							userNameEv.setText("");
							passWrdEv.setText("");

						}
					}

					if (response_code == -1) {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						userNameLayout.startAnimation(shake);
						setMessage("用户名错误", 1);

					}
					if (response_code == -2) {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						pwdLayout.startAnimation(shake);
						setMessage("密码错误", 1);
					}

				} else {
					// A null reply body means the request returned nothing, so a no-network toast
					// is shown.
					showToast("暂无网络");
				}

				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or lookup failure marks the user as logged out.
				SharedPrefHelper.setBoolean("is_login", false);
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}

		}
	}

}
