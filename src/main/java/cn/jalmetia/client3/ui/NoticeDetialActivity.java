/*
 * Shows one notice received as the serializable "notice" extra, marks it read in the local notice
 * store if its read flag is 0, and closes when the title bar's left button is pressed.
 */
package cn.jalmetia.client3.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client3.database.NoticeDaoUtil;
import cn.jalmetia.client3.simplebean.Notice;
import cn.jalmetia.client8_375.R;

public class NoticeDetialActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout progbar;
	private TextView title;
	private TextView time;
	private TextView content;

	@Override
	protected void findViewById() {
		this.title = (TextView) findViewById(R.id.notice_title);
		this.time = (TextView) findViewById(R.id.notice_time);
		this.content = (TextView) findViewById(R.id.notice_content);
	}

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.notice_detail);
	}

	@Override
	protected void process() {
		this.setTitle("公告详情");
		this.setLeftButtonText(this.getString(R.string.back));
		Bundle bundle = this.getIntent().getExtras();
		Notice notice = (Notice) bundle.getSerializable("notice");
		// Only an unread notice (flag 0) triggers the database update; the Notice object held here
		// keeps its old flag value.
		if (notice.getIsRead() == 0) {
			NoticeDaoUtil helper = new NoticeDaoUtil(this);
			helper.updateNotice(notice.getId());
		}
		this.title.setText(notice.getTitle());
		// Keeps the first ten characters of the publish time; a value shorter than ten characters
		// makes substring throw.
		this.time.setText(notice.getPublishTime().substring(0, 10));
		this.content.setText(notice.getContent());
	}

	@Override
	protected void setListener() {
		this.setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			this.finish();
			break;
		default:
			break;
		}
	}

}
