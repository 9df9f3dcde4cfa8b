/*
 * Searches from a keyword box in one of two modes. Two text buttons switch the mode, which is kept
 * in isService. The search button reads the box, rejects an empty keyword with a toast, and
 * otherwise opens WebViewActivity. In service mode it sends access_type 0 and a ready-made search
 * URL; in the other mode it sends access_type 1, a search type and the raw keyword, so that
 * activity builds the search itself. Views and listeners are wired directly in onCreate, so the
 * three BaseActivity hooks stay empty.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client8_375.R;

public class JalmetiaServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView serviceBtn;
	private TextView dinggaoBtn;
	private EditText keywordEt;
	private RelativeLayout searchBtn;
	private TextView searchText;
	/**
	 * Starts in service mode until the second button is tapped, and is read only when the search
	 * button is clicked.
	 */
	private boolean isService = true;

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jalmetia_service);
		serviceBtn = (TextView) findViewById(R.id.jalmetia_service_service_text);
		dinggaoBtn = (TextView) findViewById(R.id.jalmetia_service_dinggao_text);
		keywordEt = (EditText) findViewById(R.id.jalmetia_service_et);
		searchBtn = (RelativeLayout) findViewById(R.id.jalmetia_service_search_btn);
		searchText = (TextView) findViewById(R.id.jalmetia_service_search_text);
		searchText.setHintTextColor(this.getResources().getColor(
				R.color.txt_color));
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = keywordEt.getText().toString();
				// Only the exact empty string is refused; the text is not trimmed, so a keyword
				// made of spaces is still sent.
				if ("".equals(keyword)) {
					showToast("关键词不能为空");
				} else if (isService) {
					Intent mIntent = new Intent (JalmetiaServiceActivity.this, WebViewActivity.class);
					mIntent.putExtra("access_type", 0);
					// The keyword is URL-encoded into the query string.
					mIntent.putExtra("webUrl", "http://wap.search-portal.example/yiliansearch.action?wd="+Uri.encode(keyword));
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent (JalmetiaServiceActivity.this, WebViewActivity.class);
					mIntent.putExtra("access_type", 1);
					mIntent.putExtra("searchType", "baidu");
					mIntent.putExtra("searchkey", keyword);
					startActivity(mIntent);
				}
			}
		});
		serviceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isService = true;
				searchText.setText("直  达");
			}
		});
		dinggaoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isService = false;
				searchText.setText("顶  告");
			}
		});
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.block_name10));
	}

	@Override
	protected void setListener() {
		// Maps the left button to this activity's onClick, which closes the screen.
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
