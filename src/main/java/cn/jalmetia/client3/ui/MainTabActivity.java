/*
 * Hosts the app's main screen as a TabHost of activities, driven by a RadioGroup. The toFlag
 * extra, read in onCreate before initTabHost, decides both which tabs exist and which one opens.
 * Five fixed tabs are always added, and for toFlag 10 to 16 a sixth tab tagged Ohter is added,
 * whose activity depends on the flag. After building the tabs, onCreate selects a tab by tag and
 * marks the matching radio child pressed. From then on, checking a radio button switches tabs and
 * clears the pressed state of the other four children.
 */
package cn.jalmetia.client3.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client8_375.R;

public class MainTabActivity extends TabActivity {
	/* 标签页对象 */
	private TabHost mTabHost;
	/* RadioButton单选按钮组 */
	private RadioGroup mRadioGroup;
	/** 全局的Application */
	JalmetiaApplication app;
	/**
	 * Set from the launching intent before initTabHost runs, because initTabHost reads it to
	 * choose the sixth tab.
	 */
	private int toFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		app = (JalmetiaApplication) getApplication();
		app.addActivity(this);
		Intent mIntent = getIntent();
		toFlag = mIntent.getIntExtra("toFlag", 0);
		mIntent.getStringExtra("flag");
		// 初始化标签页
		initTabHost();
		// Values 1 to 3 select the supply, buy and user list tabs. For example,
		// JpushNotificationDetailActivity sends 14 for a stored notification, so ApnListActivity
		// is added under Ohter and selected here, with child 4 pressed.
		switch (toFlag) {
		case 0:
			mTabHost.setCurrentTabByTag("homePage");
			mRadioGroup.getChildAt(0).setPressed(true);
			break;
		case 1:
			mTabHost.setCurrentTabByTag("supply");
			mRadioGroup.getChildAt(1).setPressed(true);
			break;
		case 2:
			mTabHost.setCurrentTabByTag("buy");
			mRadioGroup.getChildAt(2).setPressed(true);
			break;
		case 3:
			mTabHost.setCurrentTabByTag("UserList");
			mRadioGroup.getChildAt(3).setPressed(true);
			break;
		case 4:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;

		/* 10及以上：显示initTabHost中追加的Ohter页 */
		case 10:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 11:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 12:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 13:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 14:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 15:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 16:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		// Any flag not listed, such as 5 or a negative value, also selects the Ohter tag.
		default:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
		}

	}

	/**
	 * 初始化标签页
	 */
	private void initTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.addTab(mTabHost
				.newTabSpec("homePage")
				.setIndicator("Tab0")
				.setContent(new Intent(this,
						HomeFragmentActivity.class)));
		
		// The supply and buy tabs use the same list activity; the datetype extra, 0 for supply and
		// 1 for buy, tells it which list to show.
		Intent supplyIntent = new Intent(this,
				SupplybuyLstActivity.class);
		supplyIntent.putExtra("datetype", 0);
		
		mTabHost.addTab(mTabHost
				.newTabSpec("supply")
				.setIndicator("Tab1").setContent(supplyIntent));
		
		Intent buyIntent = new Intent(this,
				SupplybuyLstActivity.class);
		buyIntent.putExtra("datetype", 1);
		
		mTabHost.addTab(mTabHost
				.newTabSpec("buy")
				.setIndicator("Tab2").setContent(buyIntent));
						
		mTabHost.addTab(mTabHost.newTabSpec("UserList").setIndicator("Tab3").setContent(new Intent(this, UserLstActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("More").setIndicator("Tab4").setContent(new Intent(this, MoreLstActivity.class)));
		// toFlag holds one value, so at most one of these checks matches and at most one Ohter tab
		// is added; for flags outside 10 to 16 the host keeps five tabs.
		if (toFlag == 10) {
			mTabHost.addTab(mTabHost.newTabSpec("Ohter")
					.setIndicator("Tab5")
					.setContent(new Intent(this, UserCenterFragmentActivity.class)));
		}
		
		if (toFlag == 11) {
			mTabHost.addTab(mTabHost.newTabSpec("Ohter")
					.setIndicator("Tab5")
					.setContent(new Intent(this, SearchActivity.class)));
		}else if (toFlag == 12) {
			mTabHost.addTab(mTabHost.newTabSpec("Ohter")
					.setIndicator("Tab5")
					.setContent(new Intent(this, LeaveMessageActivity.class)));
		}else if (toFlag == 13) {
			mTabHost.addTab(mTabHost.newTabSpec("Ohter")
					.setIndicator("Tab5")
					.setContent(new Intent(this, CreateQRActivity.class)));
		}else if (toFlag == 14) {
			mTabHost.addTab(mTabHost.newTabSpec("Ohter")
					.setIndicator("Tab5")
					.setContent(new Intent(this, ApnListActivity.class)));
		}else if (toFlag == 15) {
			// The vip_position extra from the launching intent is passed on to
			// BusinessCircleActivity.
			String vip_position = getIntent().getStringExtra("vip_position");
			Intent intent = new Intent(this, BusinessCircleActivity.class);
			intent.putExtra("vip_position", vip_position);
			mTabHost.addTab(mTabHost.newTabSpec("Ohter")
					.setIndicator("Tab5")
					.setContent(intent));
		}else if (toFlag == 16) {
			mTabHost.addTab(mTabHost.newTabSpec("Ohter")
					.setIndicator("Tab5")
					.setContent(new Intent(this, AboutUsActivity.class)));
		}
		
		// The radio group is looked up after all tabs exist, so its listener can switch to any of
		// them by tag.
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch unpresses the four other children, clearing the pressed state set in
				// onCreate, then shows the tab for the checked button; the fifth button goes to
				// the tag More.
				switch (checkedId) {
				case R.id.radio_btn0:
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("homePage");
					break;
				case R.id.radio_btn1:
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(0).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("supply");
					break;
				case R.id.radio_btn2:
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(0).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("buy");
					break;
				case R.id.radio_btn3:
					mRadioGroup.getChildAt(0).setPressed(false);
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("UserList");
					break;
				case R.id.radio_btn4:
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(0).setPressed(false);
					mTabHost.setCurrentTabByTag("More");
					break;
				default:
					break;
				}
			}
		});
	}
}
