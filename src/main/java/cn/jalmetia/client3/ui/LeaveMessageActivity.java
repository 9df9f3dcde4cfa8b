/*
 * Sends a leave-message form to the server and reacts to the reply. The submit button trims the
 * three fields and refuses an empty message. sendMessage then runs only when a network is
 * connected: it shows a progress dialog, builds an XML body named msg from the stored user id and
 * name plus the three fields, and starts an HttpTask that posts to the publish path. TaskHandler
 * receives the reply text in msg.obj, parses it and dismisses the dialog on every path, so it
 * relies on sendMessage having created progress first.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalmetia.client3.custom.MyTextEditHView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LeaveMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText suggestEt;
	private Button subBtn;
	private MyTextEditHView linkManEt;
	private MyTextEditHView phoneEt;

	private void sendMessage(String content, String contacter, String contact) {
		// With no network nothing happens: no dialog, no request and no message to the user.
		if (JalmetiaUtils.isNetworkConnected(this)) {
			buildProgrssDialog("留  言", "正在发送留言请稍候...");
			ArrayList<Paramater> list = new ArrayList<Paramater>();
			// Loads the preferences before the static getters below use them; a user who never
			// logged in is sent as memberId "0" with an empty userName.
			SharedPrefHelper.getSp(this);
			String memberId = "" + SharedPrefHelper.getInt("user_id", 0);
			String userName = SharedPrefHelper.getString("user_name", "");
			Paramater memberIdPara = new Paramater("memberId", memberId);
			Paramater userNamePara = new Paramater("userName", userName);
			Paramater contentPara = new Paramater("content", content);
			Paramater contacterPara = new Paramater("contacter", contacter);
			Paramater contactPara = new Paramater("contact", contact);
			list.add(memberIdPara);
			list.add(userNamePara);
			list.add(contentPara);
			list.add(contacterPara);
			list.add(contactPara);
			// Parameters reach buildXML in the order they were added to the list.
			String param_str = buildXML("msg", list);
			HttpTask task = new HttpTask(buildUrl("/service/msg/publish.xml",
					null), param_str, new TaskHandler(), 0);
			task.start();
		}
	}

	/**
	 * Parses the server reply into a Response; only code 1 counts as success, and only then is
	 * the form cleared. Any other code, or no readable reply, dismisses the dialog with a toast.
	 */
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				int response_code = response.getCode();
				if (response_code == 1) {
					// A logged-in or auto-login user is taken to the user center with
					// my_leave_message set to 1 instead of seeing a toast.
					if (SharedPrefHelper.getBoolean("auto_login", false)
							|| SharedPrefHelper.getBoolean("is_login", false)) {
						Intent mIntent = new Intent(LeaveMessageActivity.this,
								UserCenterFragmentActivity.class);
						mIntent.putExtra("my_leave_message", 1);
						startActivity(mIntent);
					} else {
						showToast("留言提交成功！");
					}
					progress.dismiss();
					suggestEt.setText("");
					linkManEt.setEditText("");
					phoneEt.setEditText("");
				} else {
					progress.dismiss();
					showToast("网络状态不佳，请重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}
		}
	}

	@Override
	protected void findViewById() {
		linkManEt = (MyTextEditHView) findViewById(R.id.leave_message_editText2);
		phoneEt = (MyTextEditHView) findViewById(R.id.leave_message_editText3);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.leave_message);
	}

	@Override
	protected void process() {
		setTitle(getString(R.string.block_name7));
		linkManEt.setTextText("联系人：");
		phoneEt.setTextText("联系方式：");
		// These two views are looked up here rather than in findViewById, before the click
		// listener that reads them is attached.
		suggestEt = (EditText) findViewById(R.id.leave_message_editText1);
		subBtn = (Button) findViewById(R.id.leave_message_submitBtn);
		subBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = suggestEt.getText().toString().trim();
				String contacter = linkManEt.getEditText().toString().trim();
				String contact = phoneEt.getEditText().toString().trim();
				// Contact name and contact details may be empty; only the message text is
				// required.
				if ("".equals(content)) {
					showToast("对不起，留言内容不能为空！");
				} else {
					sendMessage(content, contacter, contact);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
