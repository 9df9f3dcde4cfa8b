/*
 * Base for the app's screens. onCreate registers the activity with JalmetiaApplication and calls
 * the subclass hooks loadLayout, findViewById, setListener and process in that fixed order, then
 * toasts "暂无网络" when there is no connection. The title bar views are looked up right after
 * loadLayout, so the title and button helpers need a layout that contains home_title_left,
 * home_title_right and home_title_text. It also wraps JalmetiaUtils for building URLs and XML, and
 * offers toast, progress dialog, share and back-home helpers.
 */
package cn.jalmetia.client3.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基类
 * 
 */
public abstract class BaseActivity extends Activity implements Serializable {

	private Button leftButton;
	private Button rightButton;
	private TextView title;
	protected Context context = this;
    public ProgressDialog progress;
	protected JalmetiaApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (JalmetiaApplication) getApplication();
		app.addActivity(this);
		// loadLayout has to call setContentView, because every findViewById below depends on it.
		loadLayout();
		leftButton = (Button) findViewById(R.id.home_title_left);
		rightButton = (Button) findViewById(R.id.home_title_right);
		title = (TextView) findViewById(R.id.home_title_text);
		findViewById();
		setListener();
		// process runs last, so subclasses can use the views and listeners prepared in the earlier
		// hooks.
		process();

		// This check runs after process, so the toast still appears when process has already
		// handled the offline case itself.
		if (!JalmetiaUtils.isNetworkConnected(this)) {
			showToast("暂无网络");
		}

	}

	protected abstract void loadLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void process();

	/**
	 * 
	 * @param message
	 *            toast 提示信息
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	public String buildXML(String parent,ArrayList<Paramater> paraList){
		// The instance returned here is discarded; only the result of the static buildXML is
		// returned.
		JalmetiaUtils.getInstance(this);
		return JalmetiaUtils.buildXML(parent, paraList);
	}
	public void buildProgrssDialog(String title,String message){
		// The dialog is stored in progress for hideProgressDialog, so that method expects this one
		// to have run first.
		progress=ProgressDialog.show(this, title, message);
	}
	
	public void hideProgressDialog(){
		progress.dismiss();	
	}
	
	

	public String buildUrl(String url, String param) {
		return JalmetiaUtils.getInstance(this).buildUrl(url, param);
	}

	/**
	 * 
	 * @param text
	 *            设置标题
	 */
	public void setTitle(String text) {
		// Takes a String, so it overloads rather than overrides Activity.setTitle(CharSequence),
		// and it writes to the custom title bar instead of the window title.
		title.setText(text);
	}

	/**
	 * 
	 * @param resid
	 *            设置标题背景
	 */
	public void setTitleBackGround(int resid) {
		title.setBackgroundResource(resid);
	}

	public void setLeftButtonVisibility(int v) {
		leftButton.setVisibility(v);
	}

	/**
	 * 
	 * @param id
	 *            设置左侧按钮背景
	 */
	public void setLeftButtonBackground(int id) {
		// Every left and right helper also makes its button visible, so setting a listener, text
		// or background shows the button.
		setLeftButtonVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(id);
	}

	/**
	 * 
	 * @param text
	 *            设置左侧按钮文字
	 */
	public void setLeftButtonText(String text) {
		setLeftButtonVisibility(View.VISIBLE);
		leftButton.setText(text);
	}

	/**
	 * 
	 * @param listener
	 *            设置左侧按钮点击监听事件
	 */
	public void setLeftButtonListener(View.OnClickListener listener) {
		setLeftButtonVisibility(View.VISIBLE);
		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonVisibility(int v) {
		rightButton.setVisibility(v);
	}

	/**
	 * 
	 * @param text
	 *            设置右侧按钮文字
	 */
	public void setRightButtonText(String text) {
		setRightButtonVisibility(View.VISIBLE);
		rightButton.setText(text);
	}

	public void setRightButtonBackground(int id) {
		setRightButtonVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(id);
	}
	
	/**
	 * 
	 * @param listener
	 *            设置右侧按钮监听事件
	 */
	public void setRightButtonListener(View.OnClickListener listener) {
		setRightButtonVisibility(View.VISIBLE);
		rightButton.setOnClickListener(listener);
	}

	/**
	 * 
	 * @param title
	 *            分享文字
	 */

	public void shareAction(String title) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		// The chooser is titled with the activity's getTitle(), not with the text of the custom
		// title bar.
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

	
	public void backHome() {
		// Returns to MainTabActivity with toFlag set to 0 and closes this screen.
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("toFlag", 0);
		startActivity(intent);
		finish();
	}

}
