/*
 * Loads one existing buy or supply listing by id, fills an edit form with it, lets the user
 * replace up to five photos and posts the edited listing back as XML. process starts two
 * HttpTasks: the listing query, answered by ItemTaskHandler (which calls initView), and the
 * industry list, answered by TaskHandler (which fills the category spinner). Tapping a photo slot
 * records position and opens MenuPop; onActivityResult then decodes or crops the image at
 * imageUri, saveCropImg writes it to a file, and doUploadTask uploads it. TaskHandler stores the
 * returned path in imgPaths at position - 1. Submit validates the form, joins imgPaths and sends
 * the update; reply code 1 closes the fragment.
 */
package cn.jalmetia.client3.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalmetia.client3.custom.MenuPop;
import cn.jalmetia.client3.custom.MyTextEditHView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.BuySupply;
import cn.jalmetia.client3.simplebean.Industry;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client3.utils.UploadFileTask;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Serves both listing kinds: getFlag() 0 picks the supply title and dateType 0, 1 picks the buy
 * title and dateType 1.
 */
public class EditSupplyBuyFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView imgLable;
	/**
	 * Category name used only to preselect the matching spinner entry once the industry list
	 * arrives.
	 */
	private String category;
	private ImageButton uploadButton;
	private Button submmit;
	private MyTextEditHView edtTittle;
	private MyTextEditHView edtPrice;
	private MyTextEditHView edtStock;
	private Spinner spnCategoryName;
	private CheckBox chkMore, chkPrice;
	private EditText edtDetail;
	private BuySupply item;
	/**
	 * Sent as "id" in both the listing query and the update request.
	 */
	private String itemId;

	private ArrayList<BuySupply> supplyItem = new ArrayList<BuySupply>();
	private String title = "";
	/**
	 * Stays -1 until the spinner's selection listener fires, and submit refuses to send while it
	 * is -1.
	 */
	private int categoryID = -1;
	private String categoryName = "";
	private String stock = "";
	private String price = "";
	private String content = "";
	private FragmentActivity parentActivity;
	private SharedPrefHelper sp;
	private int imgCount = 0;
	private String imgurl = "";
	private ArrayList<Industry> industries = new ArrayList<Industry>();
	private ItemTaskHandler itmhandler = new ItemTaskHandler();
	private ImageView uploadImg1, uploadImg2, uploadImg3, uploadImg4,
			uploadImg5;
	private Bitmap bmap;
	/**
	 * One server-relative path per photo slot, or "" when empty; slot index equals position - 1.
	 */
	private String[] imgPaths = { "", "", "", "", "" };
	private View tempView;
	private Context mContext;
	/**
	 * One fixed file Uri shared by capture, crop output and decoding, so each new photo overwrites
	 * the last.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private int priceInt, stockInt;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp22.jpg";// 用于保存拍照后生成的图片
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	private String userId;
	/**
	 * 1-based slot of the photo tapped most recently; the upload name and the TaskHandler reply
	 * both depend on it.
	 */
	private int position;
	private UpLoadImgListener listener;
	/**
	 * Sent both in the upload URL and as "dateType" in the update; a flag other than 0 or 1 leaves
	 * it at 0.
	 */
	private int dateType;

	public String getCatggory() {
		return category;
	}

	/**
	 * Must be non-null before the industry list reply is handled, because TaskHandler calls
	 * category.equals on it.
	 */
	public void setCatggory(String catggory) {
		this.category = catggory;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * Must be set before process runs, since getItem sends it at once.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@Override
	protected void findViewById(View container) {
		tempView = container;
		uploadButton = (ImageButton) container
				.findViewById(R.id.supply_upload_img);
		submmit = (Button) container.findViewById(R.id.supply_submit);
		edtTittle = (MyTextEditHView) container.findViewById(R.id.supply_title);
		edtStock = (MyTextEditHView) container.findViewById(R.id.supply_num);
		edtPrice = (MyTextEditHView) container.findViewById(R.id.supply_price);
		spnCategoryName = (Spinner) container.findViewById(R.id.supply_cate);
		chkMore = (CheckBox) container.findViewById(R.id.more_check);
		chkPrice = (CheckBox) container.findViewById(R.id.person_price);
		edtDetail = (EditText) container.findViewById(R.id.supply_detial);
		uploadImg1 = (ImageView) container.findViewById(R.id.upload_img1);
		uploadImg2 = (ImageView) container.findViewById(R.id.upload_img2);
		uploadImg3 = (ImageView) container.findViewById(R.id.upload_img3);
		uploadImg4 = (ImageView) container.findViewById(R.id.upload_img4);
		uploadImg5 = (ImageView) container.findViewById(R.id.upload_img5);

	}

	/**
	 * Does nothing when offline, so the form stays empty; the reply reaches a fresh
	 * ItemTaskHandler with what 0.
	 */
	public void getItem() {
		if (JalmetiaUtils.isNetworkConnected(parentActivity)) {
			ArrayList<Paramater> paramaterItemPara = new ArrayList<Paramater>();
			Paramater para = new Paramater("id", itemId);// id
			paramaterItemPara.add(para);
			String xml = buildXML("buysupply", paramaterItemPara);
			new HttpTask(buildUrl("/service/buysup/qbuysup.xml", null), xml,
					new ItemTaskHandler(), 0).start();
		}
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v;
		v = inflater.inflate(R.layout.publish_buy_supply, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {
	}

	/**
	 * Runs only after ItemTaskHandler has set item; fills the form from it and shows any stored
	 * photos.
	 */
	@SuppressWarnings("deprecation")
	public void initView() {
		edtTittle.setEditText(item.getTitle());
		edtDetail.setText(item.getContent());
		// A stock equal to the bulk marker is shown by checking chkMore instead of filling the
		// number field, matching what submit sends when chkMore is checked.
		if ("大量".equals(item.getStock())) {
			chkMore.setChecked(true);
		} else {
			edtStock.setEditText(item.getStock());
		}
		// A price of -1 round-trips with submit, which sends "-1" when chkPrice is checked.
		if ((-1.0) == item.getPrice()) {
			chkPrice.setChecked(true);
		} else {
			edtPrice.setEditText(String.valueOf(item.getPrice()));
		}
		if (item.getImgUrl() != null && !"".equals(item.getImgUrl().trim())) {
			// Paths fill slots in order, e.g. "/a.jpg,/b.jpg" sets slots 0 and 1 and leaves 2 to 4
			// empty.
			String[] imgURLs = item.getImgUrl().split(",");
			for (int i = 0; i < imgURLs.length; i++) {
				imgPaths[i] = imgURLs[i];
			}
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().build();
			// Loads all five slots, prefixing each relative path with the image host.
			for (int i = 0; i < 5; i++) {
				String imageUrl = "http://images.example" + imgPaths[i];
				switch (i) {
				case 0:
					imageLoader.displayImage(imageUrl, uploadImg1, options);
					break;
				case 1:
					imageLoader.displayImage(imageUrl, uploadImg2, options);
					break;
				case 2:
					imageLoader.displayImage(imageUrl, uploadImg3, options);
					break;
				case 3:
					imageLoader.displayImage(imageUrl, uploadImg4, options);
					break;
				case 4:
					imageLoader.displayImage(imageUrl, uploadImg5, options);
					break;
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the crop started by doCrop; 1 decodes the image directly, 2 sends it
		// to cropping first.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				if (null != imageUri) {
					Bitmap ds = decodeUriAsBitmap(imageUri);
					saveCropImg(ds);
				}
			} else if (requestCode == 2) {
				doCrop(imageUri);
			} else if (requestCode == 3) {
				if (null != imageUri) {
					Bitmap ds = decodeUriAsBitmap(imageUri);
					saveCropImg(ds);
				}
			}

		}

	}

	/**
	 * Asks the system crop activity for a 55:35 crop scaled to 550x350, the same size doUploadTask
	 * puts in the upload URL.
	 */
	private void doCrop(Uri mImageCaptureUri) {
		String IMAGE_UNSPECIFIED = "image/*";
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageCaptureUri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 55);
		intent.putExtra("aspectY", 35);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 550);
		intent.putExtra("outputY", 350);

		intent.putExtra("scale", true);
		// Writing the output back to the input Uri with return-data false means the result is read
		// from imageUri, not from the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);

	}

	/**
	 * Writes every processed photo to the same file name, so only the latest one is kept before it
	 * is uploaded.
	 */
	private void saveCropImg(Bitmap photo) {
		if (null != photo) {
			String path = new StringBuilder(Environment
					.getExternalStorageDirectory().getPath()).append(
					"/myImage/").toString();
			String fileName = "gongqiu_mini.obj";
			// A null bitmap from decodeUriAsBitmap takes the else branch and only shows a retry
			// toast.
			photo = JalmetiaUtils.toRoundBitmap(photo, 3);
			JalmetiaUtils.writeToCard(photo, path, fileName);
			doUploadTask(path + fileName);
		} else {
			showToast("图片编辑不成功，请重试！");
		}
	}

	/**
	 * Names the upload after the slot and the time in seconds, e.g. slot 2 at 1234567 s gives
	 * "2_1234567"; the reply comes back to a new TaskHandler with what 3.
	 */
	private void doUploadTask(String fromPath) {
		buildProgrssDialog("..", "正在联网操作，请稍后......");
		String phoUrl = buildUploadFileUrl("/upload?", "detail", 550, 350,
				dateType, position + "_"
						+ (int) (System.currentTimeMillis() / 1000));
		new UploadFileTask(phoUrl, fromPath, new TaskHandler(), 3).start();
	}

	/**
	 * Opens a blocking HTTP connection, so it has to run off the main thread; it returns null when
	 * an IOException occurs.
	 */
	public Bitmap getbitmap(String imageUri) {
		// 下载网络上的图片
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void process() {
		bmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.upload_img_bg);
		// parentActivity must be set before getItem, which uses it for the network check.
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		getItem();
		// Both requests use what 0 but different handlers: this reply fills the spinner, while
		// getItem's reply fills the form.
		new HttpTask(buildUrl("/service/indst/qindstlst.xml", null), null,
				mHandler, 0).start();
		if (getFlag()==0) {
			dateType=0;
		} else if (getFlag()==1) {
			dateType=1;
		}
		// Both title strings come from resources through parentActivity, so this also needs the
		// activity set above.
		sp = SharedPrefHelper.getSp(parentActivity);
		if (getFlag() == 0) {
			setTitle(parentActivity.getString(R.string.supply_publish_edit));
		} else {
			setTitle(parentActivity.getString(R.string.buy_publish_edit));
		}
		setLeftButtonText(parentActivity.getString(R.string.back));
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		submmit.setOnClickListener(this);
		chkMore.setOnCheckedChangeListener(new MoreCheckedChangeListener());
		chkPrice.setOnCheckedChangeListener(new PriceCheckedChangeListener());
		uploadImg1.setOnClickListener(this);
		uploadImg2.setOnClickListener(this);
		uploadImg3.setOnClickListener(this);
		uploadImg4.setOnClickListener(this);
		uploadImg5.setOnClickListener(this);
		// Long-click positions are 1-based, like position, and index imgPaths at pos - 1.
		uploadImg1.setOnLongClickListener(new MyOnLongClivkListener(1));
		uploadImg2.setOnLongClickListener(new MyOnLongClivkListener(2));
		uploadImg3.setOnLongClickListener(new MyOnLongClivkListener(3));
		uploadImg4.setOnLongClickListener(new MyOnLongClivkListener(4));
		uploadImg5.setOnLongClickListener(new MyOnLongClivkListener(5));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.home_title_left:
			// Going back replaces this fragment with the listing list and passes the same flag, so
			// the same listing kind is shown.
			MySupplyBuyFragment sBFragment = new MySupplyBuyFragment();
			sBFragment.setFlag(getFlag());
			setFragment(R.id.usercenter_parent_fragment, null, sBFragment);
			break;

		// 图片上传
		case R.id.upload_img1:
			new MenuPop(mContext, this, tempView, imageUri).show();
			// position is read later, when the upload is named and when its reply is stored, so a
			// second tap before the reply arrives changes the target slot.
			position = 1;
			break;
		case R.id.upload_img2:
			new MenuPop(mContext, this, tempView, imageUri).show();
			position = 2;
			break;
		case R.id.upload_img3:
			new MenuPop(mContext, this, tempView, imageUri).show();
			position = 3;
			break;
		case R.id.upload_img4:
			new MenuPop(mContext, this, tempView, imageUri).show();
			position = 4;
			break;
		case R.id.upload_img5:
			new MenuPop(mContext, this, tempView, imageUri).show();
			position = 5;
			break;
		// 提交编辑
		case R.id.supply_submit:
			// Checks run in a fixed order: title, category, stock, price, then content. The first
			// failure shows a toast and leaves the switch without sending anything.
			title = edtTittle.getEditText().toString().trim();
			content = edtDetail.getText().toString().trim();

			if ((title != "") && (title.length() != 0)) {
				if (title.trim().length() > 25) {
					showToast("标题需在25字以内");
					break;
				}
				if (categoryID == -1) {
					showToast("请选择类别");
					break;
				}
				// Bulk stock sends the localized "more" string in place of a number.
				if (chkMore.isChecked()) {
					stock = getString(R.string.more);
				} else {
					stock = edtStock.getEditText().toString().trim();
					if ((stock == "") || (stock.length() == 0)) {
						showToast("请填写数量");
						break;
					} else {
						// isNum is reached only when stock has at least one character, as its
						// charAt(0) needs.
						if (!isNum(stock)) {
							showToast("数量填写格式错误");
							break;
						}
					}
				}
				if (chkPrice.isChecked()) {
					// "-1" marks a price left open, the value initView treats as checked.
					price = "-1";
				} else {
					price = edtPrice.getEditText().toString().trim();
					if ((price == "") || (price.length() == 0)) {
						showToast("length");
						break;
					} else {
						if (!isDNum(price)) {
							showToast("价格填写格式错误");
							break;
						}
					}
				}
				ArrayList<Paramater> paramaterPublishPara = new ArrayList<Paramater>();
				Paramater paramaterCatgoryId = new Paramater("categoryId",
						categoryID + "");
				paramaterPublishPara.add(paramaterCatgoryId);

				Paramater paramaterTitle = new Paramater("title",
						title.trim());
				paramaterPublishPara.add(paramaterTitle);

				Paramater paramaterPrice = new Paramater("price",
						price.trim());
				paramaterPublishPara.add(paramaterPrice);

				// Joins the non-empty slots with commas, e.g. {"/a","","/b","",""} gives "/a,/b,"
				// and then "/a,/b" once the trailing comma is cut, with imgCount 2.
				StringBuffer sb = new StringBuffer();
				imgCount = 0;
				for (int i = 0; i < 4; i++) {
					System.out.println(imgPaths[i]);
					if (!"".equals(imgPaths[i].trim())) {
						sb.append(imgPaths[i]).append(',');
						imgCount++;
					}

				}
				// The last slot is appended without a comma, so only the loop can leave a trailing
				// one, and it is removed below.
				if (!"".equals(imgPaths[4].trim())) {
					sb.append(imgPaths[4]);
					imgCount++;
				}
				String imgPahtStr = sb.toString();
				if (imgPahtStr.endsWith(",")) {
					imgPahtStr = imgPahtStr.substring(0,
							imgPahtStr.length() - 1);
				}

				Paramater imgCountPara = new Paramater("imgCount",
						imgCount + "");
				paramaterPublishPara.add(imgCountPara);
				// imgUrl is sent only when at least one slot is filled, while imgCount is always
				// sent.
				if (imgCount > 0) {
					Paramater imgUrlPara = new Paramater("imgUrl", imgPahtStr);
					paramaterPublishPara.add(imgUrlPara);
				}

				
				if (!(content == "") && !(content.length() == 0)) {

					// 将数据格式化为XML
					Paramater paramaterDetail = new Paramater("content", content);
					Paramater idPara = new Paramater("id", itemId);
					paramaterPublishPara.add(idPara);
					paramaterPublishPara.add(paramaterDetail);
					
					// Area, province and member data come from shared preferences, with defaults
					// 1, "" and 0 when missing.
					Paramater paramaterAreaId = new Paramater("areaId",
							SharedPrefHelper.getInt("city_id", 1) + "");
					paramaterPublishPara.add(paramaterAreaId);

					Paramater paramaterDataType = new Paramater("dateType", dateType
							+ "");
					paramaterPublishPara.add(paramaterDataType);

					Paramater paramaterStock = new Paramater("stock", stock);
					paramaterPublishPara.add(paramaterStock);

					Paramater provinceId = new Paramater("provinceId",
							SharedPrefHelper.getInt("provice_id", 1) + "");
					paramaterPublishPara.add(provinceId);

					Paramater cityPara = new Paramater("areaName", SharedPrefHelper.getString(
							"city", ""));
					paramaterPublishPara.add(cityPara);
					// provinceName
					Paramater proPara = new Paramater("provinceName",
							SharedPrefHelper.getString("provice", ""));
					paramaterPublishPara.add(proPara);

					Paramater catNamePara = new Paramater("categoryName",
							categoryName);
					paramaterPublishPara.add(catNamePara);

					Paramater memberIdPara = new Paramater("memberId",
							SharedPrefHelper.getInt("user_id", 0) + "");
					paramaterPublishPara.add(memberIdPara);

					// The update reply arrives at mHandler with what 1.
					String xmlPublishParam = buildXML("buysupply",
							paramaterPublishPara);
					// 发送编辑数据
					new HttpTask(buildUrl("/service/buysup/ubuysup.xml", null),
							xmlPublishParam, mHandler, 1).start();

				} else {
					showToast("内容不能为空");
					break;
				}

			} else {
				showToast("请填写标题");
				break;
			}

		}
	}

	/**
	 * Accepts only plain digit strings that do not start with '0': "120" passes, "012" and "12a"
	 * fail.
	 */
	private boolean isNum(String str) {
		boolean isnum = false;
		if (str.charAt(0) == '0') {
			return false;
		} else {
			for (int i = 0; i < str.length(); i++) {
				if ((str.charAt(i) <= '9') && (str.charAt(i) >= '0')) {
					isnum = true;
				} else {
					isnum = false;
					break;
				}
			}
		}
		return isnum;
	}

	/**
	 * Accepts digits with at most one '.' placed among the last two characters: "12.5" passes (4 -
	 * 2 = 2), "12.50" fails (5 - 2 = 3), "12." passes, and an empty string returns true.
	 */
	private boolean isDNum(String str) {
		boolean isnum = true, dsize = true;
		for (int i = 0; i < str.length(); i++) {
			if ((str.charAt(i) <= '9') && (str.charAt(i) >= '0')) {
				isnum = true;
			} else {
				if ((str.charAt(i) == '.') && dsize
						&& (str.length() - i <= 2)) {
					isnum = true;
					dsize = false;
				} else {
					isnum = false;
					break;
				}
			}
		}
		return isnum;
	}

	/**
	 * Shared by the industry list (what 0) and the update (what 1); uploads use their own
	 * TaskHandler instance.
	 */
	private Handler mHandler = new TaskHandler();

	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();

			// Upload replies are told apart from XML replies by a leading '/': an upload returns a
			// relative image path, anything else (no reply too) is parsed as a Response.
			if (resource != null && resource.startsWith("/")) {
				// Writes the new path into the slot chosen by position, as in the load step, and
				// shows the image from the same host prefix.
				String imageUrl = "http://images.example" + resource;
				// progress was created by doUploadTask before the upload began.
				progress.dismiss();
				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
				}
				switch (position) {
				case 1:
					imageLoader.displayImage(imageUrl, uploadImg1);
					imgPaths[0] = resource;
					break;
				case 2:
					imageLoader.displayImage(imageUrl, uploadImg2);
					imgPaths[1] = resource;
					break;
				case 3:
					imageLoader.displayImage(imageUrl, uploadImg3);
					imgPaths[2] = resource;
					break;
				case 4:
					imageLoader.displayImage(imageUrl, uploadImg4);
					imgPaths[3] = resource;
					break;
				case 5:
					imageLoader.displayImage(imageUrl, uploadImg5);
					imgPaths[4] = resource;
					break;
				}
				showToast("上传图像成功");
			} else {// 正常的 xml
					// 返回
				try {
					Response response = serializer.read(Response.class,
							resource);
					int code;
					switch (what) {
					case 0:
						// The spinner lists industries in the same order, so an adapter index maps
						// straight to the industry at that index.
						industries = response.getIndustries();
						ArrayList<String> tmpCates = new ArrayList<String>();
						for (Industry i : industries)
							tmpCates.add(i.getCategory());
						Object[] strList = tmpCates.toArray();
						ArrayAdapter<Object> categoryAdapter = new ArrayAdapter<Object>(
								parentActivity, R.layout.spinner_text, strList);
						// 将adapter 添加到spinner中
						categoryAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spnCategoryName.setAdapter(categoryAdapter);
						// Preselects each entry whose name equals category; with duplicate names
						// the last one wins.
						for (int i = 0; i < tmpCates.size(); i++) {
							if (category.equals(tmpCates.get(i)))
								spnCategoryName.setSelection(i);
						}
						spnCategoryName
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent,
											View view,
											int position,
											long id) {
										// This inner position is the spinner index and shadows the
										// fragment's photo-slot field.
										categoryID = industries
												.get(position)
												.getId();
										categoryName = industries
												.get(position)
												.getCategory();

									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});

						break;
					case 1:
						code = response.getCode();
						// Only code 1 removes the fragment and pops the back stack; any other code
						// leaves the form open with no message.
						if (code == 1) {
							showToast("编辑成功");
							getFragmentManager().beginTransaction()
									.remove(EditSupplyBuyFragment.this)
									.commit();
							getFragmentManager().popBackStack();
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != progress) {
						progress.dismiss();
					}
					showToast("网络状态不佳，请重试");
				}
			}
		}

	}

	/**
	 * Fills the form from the first listing in the reply; an empty list or bad XML throws, is
	 * caught, and leaves the form blank.
	 */
	class ItemTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				try {
					String resource = (String) msg.obj;// 接收服务器传回的xml数据
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					supplyItem = response.getBuysupplys();

					item = supplyItem.get(0);
					initView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 供求、求购编辑页，checked事件
	 */
	public class MoreCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		/**
		 * Checking clears the stock field and locks it, since submit then sends the bulk value;
		 * unchecking only unlocks it.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			buttonView.getId();
			if (isChecked) {
				edtStock.setEditable(false);
				edtStock.clearContent();
			} else {
				edtStock.setEditable(true);
			}
		}
	}

	/**
	 * 供求、求购编辑页，checked事件
	 */
	public class PriceCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		/**
		 * Checking clears the price field and locks it, since submit then sends "-1"; unchecking
		 * only unlocks it.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			buttonView.getId();
			if (isChecked) {
				edtPrice.setEditable(false);
				edtPrice.clearContent();
			} else {
				edtPrice.setEditable(true);
			}
		}
	}

	private class UpLoadImgListener implements View.OnClickListener {
		private int position;

		public UpLoadImgListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			new MenuPop(mContext, EditSupplyBuyFragment.this, tempView).show();
		}

		public int getPos() {
			return this.position;
		}
	}

	/**
	 * Returns null when the Uri cannot be opened or read, which saveCropImg turns into a retry
	 * toast.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Offers deletion only for slots that hold a path; an empty slot ignores the long press.
	 */
	public class MyOnLongClivkListener implements View.OnLongClickListener {
		private int pos;

		public MyOnLongClivkListener(int pos) {
			this.pos = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			System.out.println("long click");
			if (!"".equals(imgPaths[pos - 1].trim())) {
				new AlertDialog.Builder(parentActivity).setTitle("删除")
						.setMessage("是否删除？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Resetting the slot to "" keeps it out of the joined imgUrl and
								// out of imgCount at the next submit.
								switch (pos) {
								case 1:
									uploadImg1.setImageResource(R.drawable.upload_img_bg);
									imgPaths[0] = "";
									break;
								case 2:
									uploadImg2.setImageResource(R.drawable.upload_img_bg);
									imgPaths[1] = "";
									break;
								case 3:
									uploadImg3.setImageResource(R.drawable.upload_img_bg);
									imgPaths[2] = "";
									break;
								case 4:
									uploadImg4.setImageResource(R.drawable.upload_img_bg);
									imgPaths[3] = "";
									break;
								case 5:
									uploadImg5.setImageResource(R.drawable.upload_img_bg);
									imgPaths[4] = "";
									break;
								}

							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}

	}

}
