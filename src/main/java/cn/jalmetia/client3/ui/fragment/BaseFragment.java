/*
 * Base for screens with a shared title bar. It inflates the subclass layout, binds the title text
 * and the left and right buttons, then runs the subclass steps findViewById, setListener and
 * process in that order. Subclasses supply the layout and those steps, and use the helpers here
 * for toasts, progress dialogs, XML bodies, service URLs from JalmetiaUtils, title bar changes and
 * fragment replacement. The progress field is shared state: buildProgrssDialog sets it, and
 * subclasses dismiss it when their request finishes.
 */
package cn.jalmetia.client3.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
	public TextView title;
	public Button leftButton;
	public Button rightButton;
	public ProgressDialog progress;
	public Integer flag;
	
	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public BaseFragment(){
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These stay null when the layout has no such ids, and every title-bar setter below then
		// fails, so subclass layouts must include the title bar.
		leftButton = (Button) view.findViewById(R.id.home_title_left);
		rightButton = (Button) view.findViewById(R.id.home_title_right);
		title = (TextView) view.findViewById(R.id.home_title_text);
		// The subclass steps run only after the title views are bound, so process may call
		// setTitle.
		findViewById(view);
		setListener();
		process();
		System.out.println("onViewCreated");
	}

	protected abstract View loadLayout(LayoutInflater inflater,
			ViewGroup container);

	protected abstract void loadLayout();

	protected abstract void findViewById(View view);

	protected abstract void setListener();

	protected abstract void process();
	
	public void showToast(String str) {
		// This and the builder helpers call getActivity, so they must only be used while the
		// fragment is attached.
		Toast.makeText(getActivity().getApplicationContext(), str,
				Toast.LENGTH_SHORT).show();
	}

	public String buildXML(String root, ArrayList<Paramater> params) {
		// The instance returned here is discarded, and the result comes from the static buildXML
		// call.
		JalmetiaUtils.getInstance(getActivity().getApplicationContext());
		return JalmetiaUtils.buildXML(root, params);
	}

	public String buildUrl(String model, String method) {
		String url = JalmetiaUtils.getInstance(getActivity().getApplicationContext()).buildUrl(
				model, method);
		return url;
	}

	/**
	 * 文件上传的URL
	 */
	public String buildUploadUrl(String model, String method) {
		// Passes the appid, userid and uuidNo string resources along with model and method.
		String url = JalmetiaUtils.getInstance(getActivity().getApplicationContext()).buildUploadUrl(
				model, method, getString(R.string.appid),
				getString(R.string.userid), getString(R.string.uuidNo));
		return url;
	}

	/**
	 * 上传文件的地址
	 */
	public String buildUploadFileUrl(String model, String method, int stype,
			int height, int width, String cutFlag) {
		String url = JalmetiaUtils.getInstance(getActivity().getApplicationContext()).buildUploadFileUrl(
				model, method, stype, height, width, cutFlag);
		return url;
	}

	public void buildProgrssDialog(String title, String msg) {
		// Each call replaces progress, so a dialog from an earlier call that was not dismissed can
		// no longer be reached through this field.
		progress = ProgressDialog.show(getActivity(), title, msg);
	}

	public void setLeftButtonText(String str) {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(str);
	}

	public void setRightButtonText(String str) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(str);
	}

	public void setTitle(String str) {
		title.setText(str);
	}

	public void setLeftButtonBackground(int left) {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(left);
	}

	public void setRightButtonBackground(int id) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(id);
	}

	public void setLeftButtonListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
	
	public FragmentTransaction setFragment(int id, String str,
			Fragment fragment) {
		FragmentTransaction ft = null;
		ft = getFragmentManager().beginTransaction();
		ft.replace(id, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// The transaction goes on the back stack only when it has a non-empty name. For example,
		// null or "" replaces the fragment without a back entry, so Back will not return to the
		// old fragment.
		if (str != null && !"".equals(str))
			ft.addToBackStack(str);
		ft.commit();

		// The returned transaction has already been committed.
		return ft;
	}
}
