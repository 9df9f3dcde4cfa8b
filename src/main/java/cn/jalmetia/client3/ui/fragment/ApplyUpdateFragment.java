/*
 * Shows the apply-upgrade screen and sends the logged-in user's upgrade request to the server.
 * Views are bound after creation, the member upgrade text comes from PrefHelper, and a button
 * click builds a one-field XML body that an HttpTask sends to the upgrade service. The task
 * reports back through TaskHandler, which dismisses the progress dialog opened by the click and
 * opens BlurActivity with a flag chosen by the server's response code. The title bar's left button
 * is routed to the same onClick and opens HomeFragmentActivity.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.BlurActivity;
import cn.jalmetia.client3.ui.HomeFragmentActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ApplyUpdateFragment extends BaseFragment implements
		View.OnClickListener {

	private Button btnApplyUpdate;
	private FragmentActivity parentActivity;
	private FragmentTransaction ft;
	private SharedPrefHelper sp;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity and its application context are stored here, before any view exists,
		// because the click handler and TaskHandler use them later.
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The base implementation binds leftButton and title, so it must run before
		// setLeftButtonListener and process, which use them.
		super.onViewCreated(view, savedInstanceState);
		findViewById(view);
		setListener();
		setLeftButtonListener(this);
		process();
	}

	@Override
	protected void findViewById(View container) {
		btnApplyUpdate = (Button) container.findViewById(R.id.btn_apply_update);
		TextView memberUpcontentView = (TextView) container.findViewById(R.id.txt1);
		memberUpcontentView.setText(PrefHelper.getMemberUpContent(mContext));
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.apply_update, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {
		
	}

	@Override
	protected void process() {
		sp = SharedPrefHelper.getSp(mContext);
		setTitle(getString(R.string.apply_update));
	}

	@Override
	protected void setListener() {
		btnApplyUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_apply_update:
			// Without a connection the click does nothing: no dialog is shown and no request is
			// sent.
			if (JalmetiaUtils.isNetworkConnected(parentActivity)) {
				buildProgrssDialog("申请升级", "正在发送请求请稍候...");
				ArrayList<Paramater> params = new ArrayList<Paramater>();
				// The id comes from the stored user_id. When none is stored, the default -1 is
				// sent as the id under the user root.
				Paramater idPara = new Paramater("id", new StringBuilder(
						String.valueOf(SharedPrefHelper.getInt("user_id", -1)))
						.toString());
				params.add(idPara);
				String paramXml = buildXML("user", params);
				// TaskHandler is created here on the UI thread, so handleMessage runs there and
				// may safely dismiss the dialog and start activities.
				HttpTask task = new HttpTask(buildUrl(
						"/service/usr/applyupgrade.xml", null), paramXml,
						new TaskHandler(), 0);
				task.start();
			}
			break;
		// This case is reached because setLeftButtonListener registers this fragment on the title
		// bar's left button.
		case R.id.home_title_left:
			Intent i = new Intent(mContext,HomeFragmentActivity.class);
			startActivity(i);
			break;
		}
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A null result means no response arrived, which is reported as having no network.
				String resource = (String) msg.obj;
				if (resource != null) {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					int response_code = response.getCode();
					// The dialog is dismissed only after parsing succeeds, and a parse failure
					// dismisses it in the catch instead. Codes other than 1 and -1 just close the
					// dialog with no further feedback.
					progress.dismiss();
					// 1: request accepted, -1: already applied
					if(response_code == 1){
						Intent i = new Intent(mContext,BlurActivity.class).putExtra("flag", "apply_update");
						startActivity(i);
					}
					else if(response_code == -1){
						Intent i = new Intent(mContext,BlurActivity.class).putExtra("flag", "apply_updated");
						startActivity(i);
					}
				} else {
					progress.dismiss();
					showToast("暂无网络");
				}
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}
		}

	}
}
