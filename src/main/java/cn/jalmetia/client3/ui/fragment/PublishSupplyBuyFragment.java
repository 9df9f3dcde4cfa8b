/*
 * Lets the user publish a supply or buy listing, chosen by getFlag(): 0 for supply, 1 for buy.
 * process() first fetches the category list, and TaskHandler uses it to fill the spinner. Each of
 * the five image slots opens a MenuPop that leads to the camera or the gallery. The chosen photo
 * comes back through onActivityResult, may pass through a crop, and is then saved and uploaded.
 * The server path that comes back is stored in imgPaths at the index of the last tapped slot. On
 * submit the form fields are validated, packed as "buysupply" XML with the category, the image
 * paths and the stored location and user ids, and posted.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.Spinner;

import cn.jalmetia.client3.custom.MenuPop;
import cn.jalmetia.client3.custom.MyTextEditHView;
import cn.jalmetia.client3.localbean.Paramater;
import cn.jalmetia.client3.simplebean.Industry;
import cn.jalmetia.client3.simplebean.Response;
import cn.jalmetia.client3.utils.HttpTask;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client3.utils.UploadFileTask;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@SuppressWarnings("deprecation")
public class PublishSupplyBuyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Application context taken in onCreateView; it is used for MenuPop and SharedPrefHelper,
	 * while dialogs and adapters use parentActivity.
	 */
	private Context mContext;
	private FragmentActivity parentActivity;

	private CheckBox chkMore;
	private CheckBox chkPrice;
	private Button submmit;
	private EditText edtDetail;
	private MyTextEditHView edtTittle;
	private MyTextEditHView edtStock;
	private MyTextEditHView edtPrice;

	private Spinner spnCategoryName;

	private String title = "";
	/**
	 * -1 means no category is chosen yet; submit refuses to publish until the spinner listener
	 * sets a real id.
	 */
	private int categoryID = -1;
	private String categoryName = "";
	private String stock = "";
	private String price = "";
	private String content = "";

	/**
	 * Reset and recounted on every submit from the non-empty slots of imgPaths.
	 */
	private int imgCount = 0;
	private String imgurl = "";
	private ArrayList<Industry> industries = new ArrayList<Industry>();

	private SharedPrefHelper sp;
	private Handler mHandler = new TaskHandler();

	private ImageView uploadImg1;
	private ImageView uploadImg2;
	private ImageView uploadImg3;
	private ImageView uploadImg4;
	private ImageView uploadImg5;

	private View tempView;

	/**
	 * Copies getFlag() when it is 0 or 1 and is sent both with the publish request and in the
	 * upload URL.
	 */
	private int dateType;

	private Bitmap bmap;
	/**
	 * One server path per image slot, at index slot number minus one; "" marks an empty slot.
	 */
	private String[] imgPaths = { "", "", "", "", "" };

	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp22.jpg";//temp file
	/**
	 * A single shared location: the camera writes here, and the crop reads from it and writes its
	 * result back to it.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap

	/**
	 * Slot number 1 to 5 of the last tapped image; it is read when an upload reply arrives, so it
	 * decides which slot receives the image.
	 */
	private int position;
	public ImageLoader imageLoader;

	private String userId;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();

		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	@Override
	protected void findViewById(final View container) {
		// Kept as the anchor view passed to each MenuPop.
		tempView = container;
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

	@Override
	protected View loadLayout(final LayoutInflater inflater, final ViewGroup container) {
		final View v = inflater.inflate(R.layout.publish_buy_supply, container, false);
		return v;
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		imageLoader = ImageLoader.getInstance();
		// Request tag 0 marks the category-list reply in TaskHandler; no progress dialog is shown
		// for it.
		new HttpTask(buildUrl("/service/indst/qindstlst.xml", null), null, mHandler, 0).start();

		// Any flag other than 0 or 1 leaves dateType at its default of 0.
		if (getFlag() == 0) {
			dateType = 0;
		} else if (getFlag() == 1) {
			dateType = 1;
		}
		sp = SharedPrefHelper.getSp(mContext);

		if (getFlag() == 0) {
			setTitle(parentActivity.getString(R.string.supply_publish_info));
		} else {
			setTitle(parentActivity.getString(R.string.buy_publish_info));
		}
		setLeftButtonText(parentActivity.getString(R.string.back));

		bmap = BitmapFactory.decodeResource(getResources(), R.drawable.upload_img_bg);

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
		// Slots are numbered from 1 here, so the listener indexes imgPaths with pos - 1.
		uploadImg1.setOnLongClickListener(new MyOnLongClivkListener(1));
		uploadImg2.setOnLongClickListener(new MyOnLongClivkListener(2));
		uploadImg3.setOnLongClickListener(new MyOnLongClivkListener(3));
		uploadImg4.setOnLongClickListener(new MyOnLongClivkListener(4));
		uploadImg5.setOnLongClickListener(new MyOnLongClivkListener(5));
	}

	public class MyOnLongClivkListener implements View.OnLongClickListener {

		private int pos;

		public MyOnLongClivkListener(int pos) {
			this.pos = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			System.out.println("long click");
			// The delete dialog only appears for a slot that already holds an uploaded path.
			if( !"".equals(imgPaths[pos - 1].trim()) ){
				new AlertDialog.Builder(parentActivity).setTitle("删除").setMessage("是否删除？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming restores the placeholder image and empties the path, so the
						// next submit skips this slot.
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
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// if cancel do nothing
						return;
					}
				}).show();
			}
			
			// The long press is reported as not consumed.
			return false;
		}

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			getFragmentManager().popBackStack();
			break;
		case R.id.upload_img1:
			// Each slot shows the picker first and then records its slot number, which
			// onActivityResult and the upload reply depend on.
			new MenuPop(mContext, this, tempView, imageUri).show();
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
		case R.id.supply_submit:
			// Checks run in this order: title, title length, category, stock, price, content. The
			// first failure shows a toast and stops without sending anything.
			title = edtTittle.getEditText().toString().trim();
			content = edtDetail.getText().toString().trim();
			if (title != "" && title.length() != 0) {
				// A trimmed title of 26 or more characters is rejected.
				if (title.trim().length() > 25) {
					showToast("标题需在25字以内");
					break;
				} else {
					if (categoryID == -1) {
						showToast("请选择类别");
					} else {

						// With chkMore checked the stock is sent as the R.string.more text, and
						// typed input is not checked. Otherwise the stock must pass isNum.
						if (chkMore.isChecked()) {
							stock = getString(R.string.more);
						} else {
							stock = edtStock.getEditText().toString().trim();
							if (stock == "" || stock.length() == 0) {
								showToast("请填写数量");
								break;
							} else if (!isNum(stock)) {
								showToast("数量填写格式错误");
								break;
							}
						}
						// With chkPrice checked the price is sent as "-1". Otherwise it must pass
						// isDNum.
						if (chkPrice.isChecked()) {
							price = "-1";
						} else {
							price = edtPrice.getEditText().toString().trim();
							if (price == "" || price.length() == 0) {
								showToast("请填写价格");
								break;
							} else if (!isDNum(price)) {
								showToast("价格填写格式错误");
								break;
							}
						}

						final ArrayList<Paramater> params = new ArrayList<Paramater>();
						final Paramater categoryIdPara = new Paramater("categoryId", categoryID + "");
						params.add(categoryIdPara);
						final Paramater tittlePara = new Paramater("title", title.trim());
						params.add(tittlePara);
						final Paramater pricePara = new Paramater("price", price.trim());
						params.add(pricePara);

						StringBuffer imgurlBuffer = new StringBuffer();

						// 拼接path
						imgCount = 0;
						// Slots 1 to 4 are appended with a trailing comma and empty slots are
						// skipped. For example, with slots 1 and 3 filled as "/a" and "/b" the
						// buffer becomes "/a,/b,".
						for (int i = 0; i < 4; i++) {
							System.out.println(imgPaths[i]);
							if (!"".equals(imgPaths[i].trim())) {
								imgurlBuffer.append(imgPaths[i]).append(',');
								imgCount++;
							}
						}

						// The fifth slot is appended without a comma, so when it is filled no
						// comma is left to strip.
						if (!"".equals(imgPaths[4].trim())) {
							imgurlBuffer.append(imgPaths[4]);
							imgCount++;
						}

						String imgPahtStr = imgurlBuffer.toString();
						// Drops the comma left by the last filled slot among 1 to 4, turning
						// "/a,/b," into "/a,/b" with imgCount 2.
						if (imgPahtStr.endsWith(",")) {
							imgPahtStr = imgPahtStr.substring(0, imgPahtStr.length() - 1);
						}

						final Paramater imgCountPara = new Paramater("imgCount", imgCount + "");
						params.add(imgCountPara);

						// imgCount is always sent, but imgUrl is only sent when at least one image
						// exists.
						if (imgCount > 0) {
							Paramater imgUrlPara = new Paramater("imgUrl", imgPahtStr);
							params.add(imgUrlPara);
						}

						// The remaining parameters, and the request itself, are only built when
						// the detail text is non-empty.
						if (content != "" && content.length() != 0) {
							final Paramater contentPara = new Paramater("content", content);
							params.add(contentPara);
							final Paramater areaIdPara = new Paramater("areaId", SharedPrefHelper.getInt("city_id", 1) + "");
							params.add(areaIdPara);
							final Paramater dataTypePara = new Paramater("dateType", dateType + "");
							params.add(dataTypePara);
							// 数量
							final Paramater stockPara = new Paramater("stock", stock);
							params.add(stockPara);

							final Paramater provinceIdPara = new Paramater("provinceId", SharedPrefHelper.getInt("provice_id", 1) + "");
							params.add(provinceIdPara);
							final Paramater cityPara = new Paramater("areaName", SharedPrefHelper.getString("city", ""));
							params.add(cityPara);
							final Paramater proPara = new Paramater("provinceName", SharedPrefHelper.getString("provice", ""));
							params.add(proPara);
							final Paramater catNamePara = new Paramater("categoryName", categoryName);
							params.add(catNamePara);

							// The member id falls back to 0 when no user id is stored.
							Paramater memberIdPara = new Paramater("memberId", SharedPrefHelper.getInt("user_id", 0) + "");
							params.add(memberIdPara);

							// The reply comes back to TaskHandler with tag 1 while the progress
							// dialog is showing.
							final String paramXml = buildXML("buysupply", params);
							buildProgrssDialog("发  布", "正在发布信息请稍候...");
							new HttpTask(buildUrl("/service/buysup/ibuysup.xml", null), paramXml, mHandler, 1).start();
						} else {
							showToast("内容不能为空");
							break;
						}
					}

				}
			} else {
				showToast("请填写标题");
				break;
			}
			break;
		default:
		}
	}

	public class MoreCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			buttonView.getId();
			// Checking the box locks and clears the stock field, so the submit step takes the
			// R.string.more text instead of typed input.
			if (isChecked) {
				edtStock.setEditable(false);
				edtStock.clearContent();
			} else {
				edtStock.setEditable(true);
			}
		}
	}

	public class PriceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			buttonView.getId();
			// Checking the box locks and clears the price field, so the submit step sends "-1" as
			// the price.
			if (isChecked) {
				edtPrice.setEditable(false);
				edtPrice.clearContent();
			} else {
				edtPrice.setEditable(true);
			}
		}
	}

	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// One handler type serves three senders: tag 0 for categories, tag 1 for publishing,
			// and tag 3 for uploads, which uses a separate instance.
			final int what = msg.what;
			final String resource = (String) msg.obj;
			final Serializer serializer = new Persister();

			// A null reply can come from any request; the category list (what 0) has no dialog.
			if (null == resource) {
				if (null != progress) {
					progress.dismiss();
				}
				showToast("网络请求失败，请重试");
			} else {
				// A reply starting with "/" is read as an uploaded image path and not as XML. The
				// host is prefixed only for display, and the raw path is stored.
				if (resource.startsWith("/")) {

					String imageUrl = "http://images.example" + resource;

					progress.dismiss();

					// The slot is taken from position when the reply arrives, not when the upload
					// started.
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

				} else {
					try {
						// Every other reply is parsed as a Response with the Simple XML Persister.
						// A parse failure falls into the catch below.
						final Response response = serializer.read(Response.class, resource);
						switch (what) {
						case 0:
							// The spinner labels are built in the same order as industries, so a
							// spinner index maps straight to the same Industry.
							industries = response.getIndustries();
							final ArrayList<String> tmp = new ArrayList<String>();

							for (final Industry i : industries) {
								tmp.add(i.getCategory());
							}
							final ArrayAdapter<Object> industryAdapter = new ArrayAdapter<Object>(parentActivity,
									R.layout.spinner_text, tmp.toArray());
							industryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnCategoryName.setAdapter(industryAdapter);
							spnCategoryName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
									// The selection is the only place categoryID and categoryName
									// are set.
									categoryID = industries.get(position).getId();
									categoryName = industries.get(position).getCategory();
								}

								@Override
								public void onNothingSelected(final AdapterView<?> parent) {

								}
							});
							break;
						case 1:
							int code = response.getCode();
							// 1 means published, -1 means the listing limit was reached, and any
							// other code means failure.
							if (code == 1) {
								showToast("发布成功");
								// Removes this fragment and then pops the back stack, returning to
								// the previous screen.
								getFragmentManager().beginTransaction().remove(PublishSupplyBuyFragment.this).commit();
								getFragmentManager().popBackStack();
							} else if (code == -1) {
								showToast("您最多只能发布五条信息，想要发布更多，请升级！");
							} else {
								showToast("发布失败");
							}
							break;
						default:
							break;
						}

						// Spinner load (what 0) runs without a progress dialog, so progress may be
						// null here. The upload path above always has one.
						if (null != progress) {
							progress.dismiss();
						}
					} catch (final Exception e) {
						// Parse and handling errors end with the same toast as a null reply.
						e.printStackTrace();
						if (null != progress) {
							progress.dismiss();
						}
						showToast("网络请求失败，请重试");
					}
				}

			}
		}
	}

	/**
	 * Accepts only digits with no leading zero, so "0", "05" and "1a" fail while "12" passes. The
	 * string must not be empty, because charAt(0) is read first; the caller checks this before
	 * calling.
	 */
	private boolean isNum(final String s) {
		if (s.charAt(0) != '0') {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) > '9' || s.charAt(i) < '0') {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Accepts digits with at most one '.', and that dot may be followed by at most one character.
	 * For example, "12.5" passes while "12.55" and "1.2.3" fail.
	 */
	private boolean isDNum(final String s) {
		boolean dsize = true;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > '9' || s.charAt(i) < '0') {
				if (s.charAt(i) == '.' && dsize) {
					// At i the characters left number length - i including the dot. For "12.5", i
					// is 2 and 4 - 2 = 2, so it passes; for "12.55", 5 - 2 = 3, so it fails.
					if (s.length() - i <= 2) {
						dsize = false;
						continue;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is the camera, 2 is the gallery, 3 is this
		// fragment's crop.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {// 调用相机拍照
				if (null != imageUri) {
					final Bitmap bitmap = decodeUriAsBitmap(imageUri);
					saveCropImg(bitmap);
				}
			} else if (requestCode == 2) {// 从相册中选取照片

				// The gallery result is cropped first; it is decoded and uploaded only when the
				// crop returns with code 3.
				doCrop(imageUri);

			} else if (requestCode == 3) {
				if (imageUri != null) {
					final Bitmap bitmap = decodeUriAsBitmap(imageUri);
					saveCropImg(bitmap);
				}
			}
		}

	}

	private void doCrop(Uri uri) {
		// 启动裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");

		// Crops the image at the given Uri and writes the result back to the same Uri, with
		// return-data false. The request-3 branch then reads the result from imageUri rather than
		// from the Intent.
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");


		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 55);  
		// The 55:35 ratio matches the 550 by 350 output size, which doUploadTask also sends to the
		// server.
		intent.putExtra("aspectY", 35);  

		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", 550);
		intent.putExtra("outputY", 350);

		intent.putExtra("scale", true);  
		// 使用uri进行图片的输出
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		
		startActivityForResult(intent, 3);

	}

	/**
	 * 保存剪裁后的图片并上传
	 * 
	 * @param photo
	 */
	private void saveCropImg(final Bitmap photo) {
		if (null != photo) {
			// Writes a rounded copy to one fixed file under external storage, so each upload
			// replaces the previous local file, and then uploads that file.
			final String path = Environment.getExternalStorageDirectory().getPath() + "/myImage/";
			String fileName = "gongqiu_mini.obj";
			JalmetiaUtils.writeToCard(
					JalmetiaUtils.toRoundBitmap(
							photo, 3), path, fileName);
			
			doUploadTask(path + fileName);
		} else {
			// Reached when decodeUriAsBitmap returned null or the image could not be decoded.
			showToast("图片编辑不成功，请重试！");
		}
	}
	
	/**
	 * 上传图片
	 * @param fromPath
	 */
	private void doUploadTask(String fromPath){

		buildProgrssDialog("..", "正在联网操作，请稍后......");

		// The upload name joins the slot number and the current Unix time in seconds: slot 2 at
		// 1700000000000 ms gives "2_1700000000".
		final String path = buildUploadFileUrl("/upload?", "detail", 550, 350, dateType, position + "_" + (int) (System.currentTimeMillis() / 1000));
		// Uses its own TaskHandler with tag 3; the reply is recognised by its leading "/" rather
		// than by the tag.
		new UploadFileTask(path, fromPath, new TaskHandler(), 3).start();

	}

	private Bitmap decodeUriAsBitmap(final Uri uri) {
		Bitmap bitmap = null;
		try {
			// Reads the image through the content resolver, so file Uris such as imageUri are
			// handled.
			final InputStream in = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (final IOException e) {
			e.printStackTrace();
			// A read failure returns null, which saveCropImg turns into a retry toast.
			return null;
		}
		return bitmap;
	}
}
