/*
 * Asks for a user name and requests a password reset for it. onViewCreated binds the views,
 * attaches listeners and then runs process, so the views exist before anything uses them. A
 * non-blank name is sent as XML through HttpTask, and TaskHandler turns the reply code into a
 * toast or an inline tip.
 */
package cn.jalmetia.client3.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client3.custom.MyEditView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.HomeFragmentActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@SuppressLint("HandlerLeak")
public class FindPawFragment extends BaseFragment implements OnClickListener {
	private LinearLayout tipLayout;
	private TextView tv_find_password_warning;
	private Context mContext;
	private FragmentActivity parentActivity;
	private FragmentTransaction ft;
	private MyEditView mEdit;// 用户名编辑控件
	private Button btnConfirm;// 发送密码
	private String userName;// 用户名

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = container.getContext();
		parentActivity = getActivity();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	/**
	 * setLeftButtonListener routes the title's left button to onClick as well, which is how the
	 * home_title_left case is reached.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViewById(view);
		setListener();
		setLeftButtonListener(this);
		process();
	}

	@Override
	protected void findViewById(View container) {
		mEdit = (MyEditView) container.findViewById(R.id.layout_find_paw);
		btnConfirm = (Button) container.findViewById(R.id.btn_find_paw);
		tipLayout = (LinearLayout) container.findViewById(R.id.l3);
		tv_find_password_warning = (TextView) container.findViewById(R.id.tv_find_password_warning);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.find_paw, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {
	}

	@Override
	protected void process() {
		setTitle("找回密码");
		mEdit.setHint("请输入用户名");
		mEdit.setHintColor(getResources().getColor(R.color.gray));
	}

	@Override
	protected void setListener() {
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard on every click before the button is handled, so a toast or tip
		// is not covered.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		int id = v.getId();
		switch (id) {
		case R.id.btn_find_paw:
			userName = mEdit.getEditText().toString().trim();// 用户名
			// The name is already trimmed, so any blank input fails here; the return leaves the
			// dialog closed and nothing is sent.
			if (userName == null || "".equals(userName)|| userName.length() == 0) {
				Animation shake = AnimationUtils.loadAnimation(mContext,R.anim.shake);
				mEdit.startAnimation(shake);
				setTip("用户名不能为空");
				return;
			}
			findPaw();
			break;
		// Goes back by starting HomeFragmentActivity rather than popping the fragment stack.
		case R.id.home_title_left:
			// 返回首页
			Intent mIntent = new Intent(parentActivity,
					HomeFragmentActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}

	}

	// 发送请求，判断用户后台返回code做逻辑处理
	private void findPaw() {
		buildProgrssDialog("找回密码", "正在发送请求请稍候...");
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater namePara = new Paramater("userName", userName);
		params.add(namePara);
		String paramXml = buildXML("user", params);
		new HttpTask(buildUrl("/service/usr/fndpwd.xml", null), paramXml, new TaskHandler(), 0).start();
	}

	/**
	 * A null reply shows "暂无网络", and a parse failure shows the retry toast. Codes 1, -1 and -2
	 * each give their own message; any other code only closes the dialog.
	 */
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				if (resource != null) {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					// Dismissed before the code checks, so the dialog closes whichever code comes
					// back.
					progress.dismiss();
					int response_code = response.getCode();
					if (response_code == 1) {
						showToast("系统已将新密码发送到您的注册邮箱，操作成功！");
					}
					if (response_code == -1) {

						setTip("该用户名不存在，请重新输入");
					}
					if (response_code == -2) {
						showToast("对不起，您未填写邮箱，无法找回密码");
					}

				} else {
					showToast("暂无网络");
					progress.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}

		}
	}

	/**
	 * Makes the tip row visible and replaces its text; nothing in this class hides it again.
	 */
	private void setTip(String msg) {
		tipLayout.setVisibility(View.VISIBLE);
		tv_find_password_warning.setText(msg);
	}
}
