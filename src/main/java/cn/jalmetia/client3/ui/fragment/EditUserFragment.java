/*
 * Lets a user edit a company profile. Text fields are filled from preference values saved by the
 * last successful submit, and the industry, province and city spinners are preselected from
 * province, city and industry tables taken from JalmetiaApplication. process needs the views bound
 * by findViewById. After that, the province listener refills the city spinner on each choice and
 * the industry listener keeps typeId in step with the industry spinner. On submit the fields are
 * checked in turn and sent as XML through HttpTask; SubmitTaskHandler writes them back to the
 * preferences only when the reply code is 1, then removes the fragment.
 */
package cn.jalmetia.client3.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.application.JalmetiaApplication;
import cn.jalmetia.client3.custom.MyTextEditHView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Industry;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.ui.MyMapActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.PrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The inner Handler subclasses hold a reference to this fragment; the annotation only silences the
 * lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class EditUserFragment extends BaseFragment implements OnClickListener {
	/**
	 * Province name to its city list, as used by the province listener; the first entry of each
	 * list is never shown.
	 */
	private HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> pros = new ArrayList<String>();
	/**
	 * Looked up by both province names and city names at submit time to get the ids that are sent.
	 */
	private HashMap<String, Integer> proCityBean = new HashMap<String, Integer>();
	private LinkedList<Industry> types = new LinkedList<Industry>();// 所有的行业分类信息
	private FragmentActivity parentActivity; 
	private Context mContext;
	private SharedPreferences sp;
	private String proName;
	private Spinner proSpiner, citySpiner, comSpinner;
	private Animation shake;
	private MyTextEditHView tradeScope, nickName, address, contactName,
			contactNum;// 经营范围,企业名字
	private EditText comIntro;// 公司简介
	/**
	 * Stays 0 until ComSelectedListener fires; it is sent as hyType and saved under "class" after
	 * success.
	 */
	private int typeId;// 行业分类id
	private MyTextEditHView editUserLocation, email;// 自己输入的地址，邮箱
	private TextView txtEditLoc;
	private Button editSubmit;
	/**
	 * Kept in fields rather than locals so SubmitTaskHandler can store the submitted ids once the
	 * reply succeeds.
	 */
	private int proId,cityId;

	@Override
	protected void findViewById(View container) {
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		txtEditLoc = (TextView) container.findViewById(R.id.txt_edit_location);
		proSpiner = (Spinner) container.findViewById(R.id.spiner_provice);
		citySpiner = (Spinner) container.findViewById(R.id.spiner_city);
		comSpinner = (Spinner) container.findViewById(R.id.com_type);
		editSubmit = (Button) container.findViewById(R.id.edit_submit);
		editUserLocation = (MyTextEditHView) container
				.findViewById(R.id.edit_user_location);
		nickName = (MyTextEditHView) container
				.findViewById(R.id.edit_user_nick_name);
		tradeScope = (MyTextEditHView) container
				.findViewById(R.id.edit_business_scope);
		contactName = (MyTextEditHView) container
				.findViewById(R.id.edit_user_contact_name);
		contactNum = (MyTextEditHView) container
				.findViewById(R.id.edit_user_contact_telphone);
		email = (MyTextEditHView) container.findViewById(R.id.edit_user_email);
		// Uses the same view id as editUserLocation, so address and editUserLocation refer to one
		// view and the map button reads the same text that is submitted.
		address = (MyTextEditHView) container
				.findViewById(R.id.edit_user_location);
		comIntro = (EditText) container.findViewById(R.id.com_intro);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.usercenter_edit_user, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {
	}

	@Override
	protected void process() {
		shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		sp = PrefHelper.getPreference(parentActivity);
		// 拿到系统级的Application
		JalmetiaApplication application = (JalmetiaApplication) parentActivity.getApplication();
		data = application.getData();// 拿到省市数据
		pros = application.getPros();
		proCityBean = application.getProCityBean();
		// The copy lets the loop below remove entries without changing the application's shared
		// industry list.
		types = new LinkedList<Industry>(application.getIndustries());// 行业分类数据（副本）
		// 将表里查询到的行业数据生成数组，便于spinner显示
		if (types != null) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < types.size(); i++) {
				if (!"全部".equals(types.get(i).getCategory())) {
					list.add(types.get(i).getCategory());
				} else {
					// The decrement makes the loop recheck slot i, which now holds the next
					// element. With types [全部, A, B], index 0 is removed and i becomes -1 then 0,
					// so A is checked; types and the spinner list both end as [A, B], and position
					// 1 maps to B.
					types.remove(i--);// 列表页加入的“全部”不是行业，去掉后位置与spinner一致
				}
			}
			ArrayAdapter typeAdapter = new ArrayAdapter<Object>(parentActivity,
					R.layout.spinner_text, list.toArray());
			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			comSpinner.setAdapter(typeAdapter);
			for (int i = 0; i < types.size(); i++) {
				// Selects the row whose industry id equals the saved "class" value (default 0);
				// with no match the spinner keeps its first row.
				if (sp.getInt("class", 0) == types.get(i).getId()) {
					comSpinner.setSelection(i);
				}
			}
			// 行业选择监听
			comSpinner.setOnItemSelectedListener(new ComSelectedListener());
		} else {
			// 没有行业数据时不编辑行业分类
			comSpinner.setEnabled(false);
		}
		initView();
		setTitle(parentActivity.getString(R.string.user_center_lv0));
		setLeftButtonText(parentActivity.getString(R.string.back));
		Object[] tmparray = pros.toArray();
		// 初始化省份spiner
		Object[] array = new Object[tmparray.length - 1];
		// Drops the first province entry, so pros index i is shown at spinner position i-1. For
		// example, a saved province at pros index 3 is selected at position 2 below.
		for (int i = 1; i < tmparray.length; i++) {
			array[i - 1] = tmparray[i];
		}
		ArrayAdapter provinceAdapter = new ArrayAdapter<Object>(
				parentActivity, R.layout.spinner_text, array);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		proSpiner.setAdapter(provinceAdapter);
		System.out.println(sp.getString("provice", "")+ "sadasdasdasdas");
		// Gives a default row that the loop overwrites when the saved province name matches.
		proSpiner.setSelection(0);
		for (int i = 0; i < pros.size(); i++) {
			if (sp.getString("provice", "").equals(pros.get(i))) {
				proSpiner.setSelection(i - 1);
			}
		}
		// Attached after the adapter and selection are set; this listener is what fills the city
		// spinner for the chosen province.
		proSpiner.setOnItemSelectedListener(new SpinerOnItemSelectedListener());
	}

	// 初始化所有编辑控件的属性
	public void initView() {
		nickName.setEditText(sp.getString("company_name", ""));
		comIntro.setText(sp.getString("introduce", ""));
		tradeScope.setEditText(sp.getString("scope", ""));
		contactName.setEditText(sp.getString("contacter", ""));
		contactNum.setEditText(sp.getString("phone", ""));
		email.setEditText(sp.getString("email", ""));
		email.getEditContent().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		address.setEditText(sp.getString("address", ""));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.add(0, 1, 1, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void setListener() {
		txtEditLoc.setOnClickListener(this);
		editSubmit.setOnClickListener(this);
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Removes this fragment and pops the back stack, leaving without sending anything.
		case R.id.home_title_left:
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().remove(this).commit();
			fm.popBackStack();
			break;
		// proName is the province last chosen in the province spinner; the break inside the blank
		// check skips the toast once the map screen has started.
		case R.id.txt_edit_location:
			// 把地址和省份传给地图界面
			if (editUserLocation.getEditText() != null) {
				String addr = editUserLocation.getEditText().toString().trim();
				if (!"".equals(addr)) {
					Intent i = new Intent(mContext, MyMapActivity.class);
					i.putExtra("addr", addr);// 注册地址名称
					i.putExtra("province", proName);
					startActivity(i);
					break;
				}
			}
			Toast.makeText(mContext, "请先填入地址", Toast.LENGTH_SHORT).show();
			break;
		case R.id.edit_submit:
			// 提交按钮
			String name = nickName.getEditText().toString();
			if (name == null || "".equals(name.trim())) {
				showToast("请填写会员名称");
				nickName.startAnimation(shake);
				break;
			}
			if ((proSpiner.getSelectedItem().toString() == null)
					|| (citySpiner.getSelectedItem().toString() == null)) {
				showToast("请选择所在省份与城市");
				proSpiner.startAnimation(shake);
				citySpiner.startAnimation(shake);
				break;
			}
			if (comSpinner.getChildCount() == 0) {
				showToast("请到后台添加行业分类！");
				comSpinner.startAnimation(shake);
				break;
			}
			String contactNumStr = contactNum.getEditText().toString();
			if (contactNumStr == null || "".equals(contactNumStr.trim())) {
				showToast("请填写电话号码");
				contactNum.startAnimation(shake);
				break;
			}
			String addr = address.getEditText().toString();
			if (addr == null || "".equals(addr.trim())) {
				showToast("请填写地址");
				address.startAnimation(shake);
				break;
			}
			String emailArrd = email.getEditText().toString();
			if (emailArrd == null || "".equals(emailArrd.trim())) {
				showToast("请填写e-mail地址");
				email.startAnimation(shake);
				break;
			}
			Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher matcher = pattern.matcher(emailArrd);
			if (!matcher.matches()) {
				showToast("e-mail地址格式有误");
				email.startAnimation(shake);
				break;
			}
			ArrayList<Paramater> params = new ArrayList<Paramater>();
			Paramater namePara = new Paramater("comName", nickName.getEditText().toString());
			Paramater userId = new Paramater("id", String.valueOf(PrefHelper.getUserId(parentActivity)));
			// The id is found from the spinner's displayed text, so a name must appear in
			// proCityBean exactly as it is shown.
			proId = proCityBean.get(proSpiner.getSelectedItem().toString());
			Paramater provId = new Paramater("provinceId", String.valueOf(proId));
			Paramater provName = new Paramater("provinceName", proSpiner.getSelectedItem().toString());
			cityId = proCityBean.get(citySpiner.getSelectedItem().toString());
			Paramater areaId = new Paramater("areaId", String.valueOf(cityId));
			// typeId comes from ComSelectedListener; spinner positions line up with types because
			// the "全部" entries were removed in process.
			Paramater hyType = new Paramater("hyType", String.valueOf(typeId).trim());
			Paramater comScope = new Paramater("comScope", tradeScope.getEditText().toString());
			// 将地址保存到配置中
			sp.edit().putString("address", address.getEditText().toString()).commit();
			Paramater comAdd = new Paramater("comAddress", sp.getString("address", ""));
			Paramater contacter = new Paramater("contacter", contactName.getEditText().toString());
			Paramater comPhone = new Paramater("comPhone", contactNum.getEditText().toString());
			Paramater comEmail = new Paramater("comEmail", email.getEditText().toString());
			Paramater comIntroduction = new Paramater("comIntroduction", comIntro.getText().toString());
			Paramater areaName = new Paramater("areaName", citySpiner.getSelectedItem().toString());
			//更新注册地图传参
			Paramater mapAddressPara = new Paramater("mapAddress", sp.getString("address", ""));
			// Read from preferences as strings; if never stored they are sent empty.
			Paramater longitudePara = new Paramater("longitude", sp.getString("longitudeE6", ""));
			Paramater latitudePara = new Paramater("latitude", sp.getString("latitudeE6", ""));
			params.add(namePara);
			params.add(provId);
			params.add(userId);
			params.add(provName);
			params.add(areaId);
			params.add(hyType);
			params.add(comScope);
			params.add(comAdd);
			params.add(contacter);
			params.add(comPhone);
			params.add(comEmail);
			params.add(comIntroduction);
			params.add(areaName);
			params.add(mapAddressPara);
			params.add(longitudePara);
			params.add(latitudePara);
			String paramXml = buildXML("user", params);
			buildProgrssDialog("企业信息编辑", "正在发送请求请稍候...");
			// The progress dialog opened above is closed only by SubmitTaskHandler, which receives
			// the reply text in msg.obj.
			new HttpTask(buildUrl("/service/usr/ucom.xml", null), paramXml, new SubmitTaskHandler(),0).start();
			break;
		default:
			break;
		}
	}

	// 完善个人信息提交后的回调
	class SubmitTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				if (response.getCode() == 1) {
					// 完善个人信息提交成功
					sp.edit().putString("company_name",nickName.getEditText().toString()).commit();
					sp.edit().putString("provice",proSpiner.getSelectedItem().toString()).commit();
					sp.edit().putInt("provice_id", proId).commit();
					sp.edit().putString("city",citySpiner.getSelectedItem().toString()).commit();
					sp.edit().putInt("city_id", cityId).commit();
					sp.edit().putString("scope",tradeScope.getEditText().toString()).commit();
					// Saved under "class", which process compares with industry ids to preselect
					// the industry spinner next time.
					sp.edit().putInt("class",typeId).commit();
					sp.edit().putString("introduce",comIntro.getText().toString()).commit();
					sp.edit().putString("contacter",contactName.getEditText().toString()).commit();
					sp.edit().putString("phone",contactNum.getEditText().toString()).commit();
					sp.edit().putString("email", email.getEditText().toString()).commit();
					sp.edit().putString("address", address.getEditText().toString()).commit();
					// Set only on a successful reply; nothing in this class reads it back.
					sp.edit().putBoolean("finish_edit", true).commit();
					showToast("企业信息修改成功!");
					getFragmentManager().beginTransaction().remove(EditUserFragment.this).commit();
					getFragmentManager().popBackStack();
				} else if (response.getCode() == -1) {
					// 邮箱已被占用
					showToast("您的邮箱已经被占用");
				}
				// A missing or unreadable reply jumps to the catch block, which closes the dialog too.
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// On each start the field is refreshed from the stored "address", falling back to the text
		// it already holds when the key is absent.
		address.setEditText(sp.getString("address",address.getEditText().toString()));
	}

	// 省，市spiner选择监听
	public class SpinerOnItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			proName = (String) parent.getItemAtPosition(position);
			Object[] tmparray = data.get(proName).toArray();
			Object[] array = new Object[tmparray.length - 1];
			for (int i = 1; i < tmparray.length; i++) {
				array[i - 1] = tmparray[i];
			}
			ArrayAdapter cityAdapter = new ArrayAdapter<Object>(
					parentActivity, R.layout.spinner_text, array);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpiner.setAdapter(cityAdapter);
			citySpiner.setSelection(0);
			for (int i = 0; i < data.get(proName).size(); i++) {
				if (sp.getString("city", "").equals(data.get(proName).get(i))) {
					citySpiner.setSelection(i - 1);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// 行业spinner选择监听
	public class ComSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes types directly, which is valid only because process removed the
			// "全部" entries that are not in the spinner.
			typeId = types.get(position).getId();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
