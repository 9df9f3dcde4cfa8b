/*
 * Lets a user register an account: onClick checks the agreement box and the typed name and
 * password, then doUserRegister posts them as XML through an HttpTask whose reply reaches
 * TaskHandler as a string in msg.obj. TaskHandler parses it with a Simple XML Persister into a
 * Response. On success it saves the new user into SharedPrefHelper, opens BlurActivity and, 800 ms
 * later, swaps this fragment for UsercenterFirstFragment. The username and password fields are
 * shared between the two steps. UserCenterFragmentActivity.isRegister is set true when the
 * fragment starts and reset only after a successful registration.
 */
package cn.jalmetia.client3.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.ui.BlurActivity;
import cn.jalmetia.client3.ui.HomeFragmentActivity;
import cn.jalmetia.client3.ui.UserCenterFragmentActivity;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RegisterFragment extends BaseFragment implements View.OnClickListener{

	private EditText etUserName,etPassword;
	private Button registerBtn;
	private TextView tvUNameTip,deal, tipTxt;
	/**
	 * Hold the trimmed values from the last click that reached validation; TaskHandler reads these
	 * fields, not the edit texts, when it stores the login.
	 */
	private String username;
	private String password;
	public User user;
	private Context mContext;
	private SharedPrefHelper sp;
	private CheckBox chShowPassWord,agreeDeal;
	private ImageView tipIcon;
	private LinearLayout tipLayout;
	private FragmentActivity parentActivity;
	private Toast t;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // The activity itself is needed for JalmetiaUtils and the home intent, while the
		 // application context serves intents, animations and preferences.
		 parentActivity = getActivity();
		 mContext = parentActivity.getApplicationContext();
		 loadLayout(inflater, container);
		return loadLayout(inflater, container);		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be looked up before setListener attaches listeners to them, or registerBtn
		// and the check boxes would still be null.
		findViewById(view);
		setListener();
		setLeftButtonListener(this);
		process();
	}
	
	/**
	 * The progress dialog opened here is dismissed by TaskHandler on every path, both success and
	 * exception. The two parameters go in the order userName then password under the root name
	 * "user", and request code 0 is passed to HttpTask.
	 */
	public void doUserRegister(){
		buildProgrssDialog("注  册", "正在注册请稍候...");
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater namePara = new Paramater("userName",username);
		Paramater pwdPara = new Paramater("password",password);
		params.add(namePara);
		params.add(pwdPara);
		String paramXml = buildXML("user", params);
		new HttpTask(buildUrl("/service/usr/reg.xml",null), paramXml, new TaskHandler(), 0).start();
	}

	@Override
	protected void findViewById(View container) {
		etUserName = (EditText) container.findViewById(R.id.et_register_username);
	    etPassword = (EditText) container.findViewById(R.id.et_register_password);
		registerBtn = (Button) container.findViewById(R.id.register_button);
		chShowPassWord = (CheckBox) container.findViewById(R.id.ch_box_show_password);
		agreeDeal = (CheckBox) container.findViewById(R.id.ch_box_agree_deal);
		deal = (TextView) container.findViewById(R.id.register_deal);
		tipLayout = (LinearLayout) container.findViewById(R.id.l3);
	    tipTxt = (TextView) container.findViewById(R.id.tv_register_warning);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.register, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {
		
	}

	@Override
	protected void process() {
		// Stays true while this fragment is showing; TaskHandler sets it back to false only after
		// a successful registration.
		UserCenterFragmentActivity.isRegister = true;
		setTitle(getString(R.string.register));
	}

	@Override
	protected void setListener() {
		registerBtn.setOnClickListener(this);
		deal.setOnClickListener(this);
		chShowPassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
				// Password variations only take effect together with TYPE_CLASS_TEXT, so both
				// branches combine the class with the visible or hidden variation.
				etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}else{
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		  // Any click in this fragment hides the soft keyboard first.
		  InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    if(imm.isActive()){
		      imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
		      }
		    int id = v.getId();
		    new Intent(mContext,BlurActivity.class);
		    
		    // Checks run in a fixed order and the first failure returns. The order is agreement
		    // box, character check on name then password, empty fields, name length 4 to 15, then
		    // password length 6 to 16. For example, a 16-character name that passes the character
		    // check fails the "> 15" test and shakes the username row. Password length errors use
		    // a toast, while the others use the tip row.
		    if(id == registerBtn.getId()){
		    	 username  = etUserName.getText().toString().trim();
		    	 password = etPassword.getText().toString().trim();
		    	 if(!agreeDeal.isChecked()){
		    	     setTip("请同意注册协议后，再注册!");
		    		 return;
		    	 }
		    	if(!JalmetiaUtils.getInstance(parentActivity).checkIsLetterOrDigit(username)){
		    		setTip("用户名格式不正确!");
		    		return;
		    	}
		    	if(!JalmetiaUtils.getInstance(parentActivity).checkIsLetterOrDigit(password)){
		    		setTip("密码格式不正确!");
		    		return;
		    	}
		    	if(username == null || "".equals(username)){
		    		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		    		getView().findViewById(R.id.layout_username).startAnimation(shake);
		    		setTip("用户名未填写!");
		    		return;
		    	}
		    	if(password == null || "".equals(password)){
		    		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		    		getView().findViewById(R.id.layout_password).startAnimation(shake);
		    		setTip("密码未填写!");
		    		return;
		    	}
		    	if(username.length()<4){
		    		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		    		getView().findViewById(R.id.layout_username).startAnimation(shake);
		    		setTip("用户名长度最少4位!");
		    		return;
		    	}
		    	if(username.length() > 15){
		    		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		    		getView().findViewById(R.id.layout_username).startAnimation(shake);
		    		setTip("用户名长度最多15位!");
		    		return;
		    	}
		    	if(password.length()<6){
		    		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		    		getView().findViewById(R.id.layout_password).startAnimation(shake);
		    		showToast("密码长度最少6位!");
		    		return;
		    	}
		    	if(password.length() > 16){
		    		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		    		getView().findViewById(R.id.layout_password).startAnimation(shake);
		    		showToast("密码长度最多16位!");
		    		return;
		    	}
		    	doUserRegister();
		    }		   
		    // The agreement text opens BlurActivity with the extra flag "flag", the same activity
		    // that registration success opens with "register".
		    if(id == deal.getId()){
		    	Intent dealIntent = new Intent(mContext,BlurActivity.class).putExtra("flag", "flag");
		    		startActivity(dealIntent);
		    }
		    // home_title_left is the title bar's left button, wired to this listener in
		    // onViewCreated through setLeftButtonListener.
		    if(id == R.id.home_title_left){
		    	Intent mIntent = new Intent(parentActivity,HomeFragmentActivity.class);
				startActivity(mIntent);
		    }
	}		
		
		/**
		 * The tip row becomes visible on the first failure and stays visible, so later failures
		 * only replace its text.
		 */
		private  void setTip(String msg){
			tipLayout.setVisibility(View.VISIBLE);
			tipTxt.setText(msg);
		}
		

	/**
	 * Created in doUserRegister, which is reached from onClick, so its messages run on the UI
	 * thread and can touch views directly.
	 */
	class TaskHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
		      String resource = (String) msg.obj;
	        // A null body means the request produced nothing, and this is reported as no network.
	        if(resource != null ){  	
		        Serializer serializer = new Persister();
				Response response = serializer.read(Response.class,resource);
				int response_code = response.getCode();
				// Success needs code 1 and a user list, and only the first user is used. Its id,
				// the submitted name, the hashed password, the login flag, registration time and
				// user type are saved.
				if(response_code == 1 && response.getUsers() != null){
					user = response.getUsers().get(0);
					int userId = user.getId();
					sp = SharedPrefHelper.getSp(mContext);
					SharedPrefHelper.setInt("user_id", userId);
					SharedPrefHelper.setString("user_name",username);
					SharedPrefHelper.setString("user_password",SharedPrefHelper.hash(password));
					SharedPrefHelper.setBoolean("is_login", true);
					System.out.println(user.getId());
					// Keeps only the first ten characters of the server's registration time, so a
					// date followed by a time keeps just the date part.
					SharedPrefHelper.setString("user_reg_time",user.getRegTime().substring(0,10));
					SharedPrefHelper.setInt("user_type", user.getUserType());
					Intent intent = new Intent(mContext,BlurActivity.class).putExtra("flag", "register");
				 startActivity(intent);
				 UserCenterFragmentActivity.isRegister = false;
				  // The swap is delayed 800 ms on this handler after BlurActivity has started.
				  // commitAllowingStateLoss lets the transaction go through even if the activity's
				  // state has already been saved by then.
				  postDelayed(new Runnable() {
						@Override
						public void run() {
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							ft.remove(RegisterFragment.this).replace(R.id.usercenter_parent_fragment, new UsercenterFirstFragment()).commitAllowingStateLoss();
						}
					}, 800L);
				}
				// Code -1 is treated as a name that already exists, so the username row shakes.
				if(response_code == -1){
					Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
					getView().findViewById(R.id.layout_username).startAnimation(shake);
					showToast(getString(R.string.user_name_exist));
				}
	        }else{
	        	showToast("暂无网络");
	        }
	        progress.dismiss();
			}catch(Exception e){
				e.printStackTrace();
				SharedPrefHelper.setBoolean("is_login", false);
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}
			
		}
		
	}
}
