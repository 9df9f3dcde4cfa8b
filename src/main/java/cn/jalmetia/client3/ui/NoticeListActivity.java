/*
 * Lists notices from the local notice store and opens NoticeDetialActivity for a tapped row,
 * passing the chosen Notice as a serializable extra. The list is reloaded in every onStart, so
 * coming back from the detail screen shows any change, such as a notice just marked read. The left
 * title button goes back home instead of only closing this screen.
 */
package cn.jalmetia.client3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalmetia.client3.adapter.NoticeAdapter;
import cn.jalmetia.client3.database.NoticeDaoUtil;
import cn.jalmetia.client3.simplebean.Notice;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView noticeList;
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private NoticeAdapter adapter;

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.notice_list);
	}

	@Override
	protected void process() {
		this.setTitle(this.getString(R.string.notice_title));
		this.setLeftButtonText(this.getString(R.string.back));
	}

	@Override
	protected void setListener() {
		this.setLeftButtonListener(this);
		this.noticeList.setOnItemClickListener(this);
	}

	@Override
	protected void findViewById() {
		this.noticeList = (ListView) findViewById(R.id.notice_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			super.backHome();
			break;
		default:
			break;
		}
	}

	/**
	 * Needs noticeList to be set by findViewById before this runs; a new local adapter is built on
	 * each start, and the adapter field is not used.
	 */
	@Override
	protected void onStart() {
		NoticeDaoUtil daoUtil = new NoticeDaoUtil(this);
		notices = daoUtil.queryNotice();
		NoticeAdapter adapter = new NoticeAdapter(this);
		adapter.setData(notices);
		noticeList.setAdapter(adapter);
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// notices is the same list handed to the adapter, so a row's position picks the matching
		// Notice.
		Notice item = this.notices.get(position);
		Intent intent = new Intent(this,NoticeDetialActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("notice", item);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		adapter = null;
		super.onDestroy();
	}

}
