package cn.jalmetia.client3.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MySupplyBuyFragment extends BaseFragment {

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return new View(getActivity());
	}

	@Override
	protected void loadLayout() {
	}

	@Override
	protected void findViewById(View view) {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void process() {
	}
}
