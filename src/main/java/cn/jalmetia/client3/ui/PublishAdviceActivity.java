/*
 * Shows the consultation thread for one info item and lets the user post a new message to it.
 * process reads title, infoId, isAsk and memberId from the intent and starts a request for the
 * thread, whose reply string reaches TaskHandler in msg.obj; TaskHandler parses it into advices
 * and fills the list. Sending builds the post as XML, starts a second request and keeps a local
 * Advice copy, which PostHandler appends to advices once the server answers with code 1. The two
 * handlers share advices, adapter, advice and dataType, so the logo choice for a post depends on
 * the dataType read when the thread loaded.
 */
package cn.jalmetia.client3.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalmetia.client3.adapter.AdviceAdapter;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Advice;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PublishAdviceActivity extends BaseActivity implements View.OnClickListener {
	private ListView adviceList;
	private EditText content;
	private Button sendAdvice;
	private ArrayList<Advice> advices = new ArrayList<Advice>();
	/**
	 * Handles only the thread-list reply; posting uses a separate PostHandler, because a post
	 * reply is checked for a success code rather than read as a list.
	 */
	private Handler mHandler = new TaskHandler();
	private AdviceAdapter adapter;
	String id;
	String title;
	String isAsk;
	String memberId;
	private Advice advice;
	/**
	 * Read from the "data_type" extra (default -1); 0 takes the user logo from the "userLogo"
	 * extra, and any other value takes it from the stored "user_logo" preference.
	 */
	private int dataType;

	@Override
	protected void findViewById() {
		this.adviceList = (ListView) findViewById(R.id.advice_list);
		this.sendAdvice = (Button) findViewById(R.id.send_advice);
		this.content = (EditText) findViewById(R.id.advice_input);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.publish_advice);
	}

	@Override
	protected void process() {
		title = this.getIntent().getStringExtra("title");
		id = this.getIntent().getStringExtra("infoId");
		isAsk = this.getIntent().getStringExtra("isAsk");
		memberId = this.getIntent().getStringExtra("memberId");
		this.setTitle(title);
		// 生成http请求，异步方式加载数据
		new HttpTask(this.buildUrl("/service/advc/qadvclstp.xml", "memberId=" + memberId + "&infoId=" + id + "&isAsk=" + isAsk), null, this.mHandler, 0).start();
	}

	@Override
	protected void setListener() {
		this.setLeftButtonListener(this);
		this.sendAdvice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			this.finish();
			break;
		case R.id.send_advice:
			String contentDetial = this.content.getEditableText().toString();

			// Empty or whitespace-only input only shows a toast, and nothing is sent.
			if (null == contentDetial || "".equals(contentDetial.trim())) {
				this.showToast("请输入咨询的内容！");
				break;
			}
			// With no network connection nothing is sent and no message is shown.
			if (JalmetiaUtils.isNetworkConnected(this)) {
				ArrayList<Paramater> params = new ArrayList<Paramater>();
				Paramater memberIdPara = new Paramater("memberId", this.getIntent().getStringExtra("memberId"));
				// The posted value comes from the "dateType" extra, which is a different key from
				// the "data_type" extra the handlers read.
				Paramater dateTypePara = new Paramater("dateType", this.getIntent().getStringExtra("dateType"));
				Paramater titlePara = new Paramater("title", this.getIntent().getStringExtra("title"));

				Paramater memberNamePara = new Paramater("memberName", PrefHelper.getUserName(this));
				Paramater contentPara = new Paramater("content", contentDetial);
				Paramater isAskPara = new Paramater("isAsk", this.getIntent().getStringExtra("isAsk"));
				Paramater infoIdPara = new Paramater("infoId", this.getIntent().getStringExtra("infoId"));
				params.add(memberIdPara);
				params.add(memberNamePara);
				params.add(contentPara);
				params.add(isAskPara);
				params.add(infoIdPara);
				params.add(dateTypePara);
				params.add(titlePara);
				// 构建本地显示的咨询
				advice = new Advice();
				advice.setMemberId(PrefHelper.getUserId(this));
				advice.setMemberName(PrefHelper.getUserName(this));
				// parseInt throws NumberFormatException if the isAsk or infoId extra is not a
				// whole number, and this happens before any request is made.
				advice.setIsAsk(Integer.parseInt(this.getIntent().getStringExtra("isAsk")));
				advice.setContent(contentDetial);
				advice.setAnswerLogo(PrefHelper.getPreference(this).getString("user_logo", ""));
				advice.setInfoId(Integer.parseInt(this.getIntent().getStringExtra("infoId")));
				// The local copy stores only today's date, formatted as year-month-day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String dateStr = sdf.format(date);
				advice.setPublishTime(dateStr);
				String paramXML = this.buildXML("advice", params);
				// 构建task，获取网络数据
				new HttpTask(this.buildUrl("/service/advc/iadvc.xml", null), paramXML, new PostHandler(), 0).start(); 

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 异步加载数据后回调函数，用于填充咨询列表
	 */
	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			// 解析返回的xml
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			try {
				Response response = serializer.read(Response.class, resource);
				advices = response.getAdvices();
				dataType = PublishAdviceActivity.this.getIntent().getIntExtra("data_type", -1);
				// 填充咨询列表
				if (null != advices && advices.size() > 0) {
					adapter = new AdviceAdapter(PublishAdviceActivity.this);
					if (dataType == 0) {
						adapter.setUserLogo(getIntent().getStringExtra("userLogo"));
					} else {
						SharedPrefHelper.getSp(PublishAdviceActivity.this);
						adapter.setUserLogo(PrefHelper.getPreference(PublishAdviceActivity.this).getString("user_logo", ""));
					}
					adapter.setDataType(dataType);
					adapter.setData(advices);
					adviceList.setAdapter(adapter);
					// Scrolls to the last entry, which is the newest one, e.g. index 4 when five
					// advices are shown.
					adviceList.setSelection(advices.size() - 1);
				} else {
					advices = new ArrayList<Advice>();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Set here too, so a later post picks the same logo as with a readable reply.
				dataType = PublishAdviceActivity.this.getIntent().getIntExtra("data_type", -1);
				showToast("网络状态不佳，请重试");
			}

		}
	}

	// 在这个咨询列表里面发送消息成功之后，要进行刷新
	public class PostHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();

			try {
				Response response = serializer.read(Response.class, resource);
				// Only code 1 counts as success; any other code leaves the list and the typed text
				// unchanged and shows no message.
				if (1 == response.getCode()) {
					advices.add(advice);
					// Rebuilds the adapter with the same logo rule TaskHandler uses; in a thread
					// that loaded empty, this creates the first adapter.
					adapter = new AdviceAdapter(PublishAdviceActivity.this);
					if (dataType == 0) {
						adapter.setUserLogo(PublishAdviceActivity.this.getIntent().getStringExtra("userLogo"));
					} else {
						SharedPrefHelper.getSp(PublishAdviceActivity.this);
						adapter.setUserLogo(PrefHelper.getPreference(PublishAdviceActivity.this).getString("user_logo", ""));
					}
					adapter.setDataType(dataType);
					adapter.setData(advices);
					adviceList.setAdapter(adapter);
					adviceList.setSelection(advices.size() - 1);
					// The input is cleared only after a confirmed success, so a failed send keeps
					// the typed text for a retry.
					content.setText("");
					showToast("发送咨询成功");
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络状态不佳，请重试");
			}
		}
	}
}
