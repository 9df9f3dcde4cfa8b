/*
 * Hosts the user-centre screen in usercenter_parent_fragment and picks its fragment on first
 * creation from the my_leave_message extra and the saved auto_login and is_login flags. With
 * my_leave_message 1 and either flag set, it opens history messages. With neither flag set, it
 * opens the login fragment, and otherwise the user-centre first page. While the static isRegister
 * flag is set, Back swaps the container to the login fragment instead of leaving.
 */
package cn.jalmetia.client3.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;

import cn.jalmetia.client3.ui.fragment.HistoryMessageFragment;
import cn.jalmetia.client3.ui.fragment.LoginFragment;
import cn.jalmetia.client3.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

public class UserCenterFragmentActivity extends FragmentActivity {

	/**
	 * Static, so one value is shared by every instance and outlives this activity. It is set
	 * through setRegister and cleared only when Back consumes it.
	 */
	public static boolean isRegister = false;
	/**
	 * The fragment manager of this instance, set on every onCreate.
	 */
	private FragmentManager fm;
	String backFlag;
	private String flag;
	private SharedPrefHelper sp;
	private Button btnRight;
	 private int myLeaveMessage=0;// 判断是不是从历史留言中进来的默认是0，1:是

	public int getMyLeaveMessage() {
		return myLeaveMessage;
	}

	public void setMyLeaveMessage(int myLeaveMessage) {
		this.myLeaveMessage = myLeaveMessage;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_1);
		myLeaveMessage=getIntent().getIntExtra("my_leave_message", 0);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// sp is assigned before the saved-state return, so it is set on every creation.
		sp = SharedPrefHelper.getSp(this);
		// A recreated activity (e.g. after rotation) keeps the fragment it restored.
		if (savedInstanceState != null) {
			return;
		}
		// 通过SharedPreferences来判断用户是否登陆成功
		boolean autoLogin = SharedPrefHelper.getBoolean("auto_login", false); // 自动登录
		// For example, my_leave_message 1 with is_login true opens history messages.
		// my_leave_message 1 with both flags false falls through to the login fragment.
		if (this.myLeaveMessage==1&&(autoLogin||SharedPrefHelper.getBoolean("is_login", false))) {
			ft.replace(R.id.usercenter_parent_fragment,
					new HistoryMessageFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} else if (!autoLogin && !SharedPrefHelper.getBoolean("is_login", false)) {
			ft.replace(R.id.usercenter_parent_fragment, new LoginFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} else {
			UsercenterFirstFragment ucf = new UsercenterFirstFragment();
			ft.replace(R.id.usercenter_parent_fragment, ucf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Only the first Back press after registration swaps to login. Because isRegister is then
		// reset, the next Back goes to the default handling.
		if (isRegister&&keyCode==KeyEvent.KEYCODE_BACK){
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.usercenter_parent_fragment, new LoginFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			isRegister = false;
			handled=true;
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * These instance accessors read and write the static field, so they affect every instance.
	 */
	public boolean isRegister() {
		return isRegister;
	}

	public void setRegister(boolean isRegister) {
		UserCenterFragmentActivity.isRegister = isRegister;
	}

}
