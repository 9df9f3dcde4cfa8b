/*
 * Lets the user type text, encode it as a QR code bitmap and save that bitmap as a PNG in a folder
 * named after the stored user name. process binds the views and gives both buttons one shared
 * listener that branches on the view id. The create branch validates the text, hides the keyboard,
 * calls Create2DCode and swaps the create layout for the save layout. The save branch asks for a
 * file name in a dialog and passes the held bitmap to saveMyBitmap. The bitmap field is the state
 * shared by create, save and onDestroy, which recycles it.
 */
package cn.jalmetia.client3.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client3.utils.SharedPrefHelper;
import cn.jalmetia.client8_375.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 生成二维码页面
 */
public class CreateQRActivity extends BaseActivity {
	private EditText contentEt;
	private EditText nameEt;
	private Button createBtn;
	private Button saveBtn;
	private ImageView qrImageView;
	private Bitmap bitmap;
	private TextView textView;
	private View saveLayout;
	private View createLayout;
	/**
	 * Requested size passed to the encoder; the bitmap takes whatever width and height the
	 * returned matrix has.
	 */
	private static int WIDTH = 300;
	private static int HEIGHT = 300;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.create_qr);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void process() {
		setTitle("生成二维码");
		setRightButtonText("我的二维码");
		// The title's right button opens the list of saved QR codes.
		setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateQRActivity.this,
						MyQRActivity.class);
				startActivity(intent);
			}
		});
		contentEt = (EditText) findViewById(R.id.create_qr_editText);
		createBtn = (Button) findViewById(R.id.create_qr_submitBtn);
		saveBtn = (Button) findViewById(R.id.create_qr_saveBtn);

		qrImageView = (ImageView) findViewById(R.id.create_qr_imageView);

		textView = (TextView) findViewById(R.id.create_qr_textView);
		saveLayout = findViewById(R.id.create_qr_saveLayout);
		createLayout = findViewById(R.id.create_qr_createLayout);
		createBtn.setOnClickListener(new MyOnClickListener());
		saveBtn.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void setListener() {
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.create_qr_submitBtn:
				String sContent = contentEt.getText().toString();
				try {
					sContent = new String(sContent.getBytes(), "utf-8");
					System.out.println(sContent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the result appears, so it does not cover the new
				// image.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}

				// Whitespace-only text is rejected as well: "   " trims to "", so a toast is
				// shown, focus returns to the field and nothing is encoded.
				if (sContent == null || "".equals(sContent.trim())
						|| sContent.length() == 0) {
					System.out.println("sContent == null");
					contentEt.requestFocus();
					Toast.makeText(CreateQRActivity.this,
							R.string.a2_code_null, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The layouts switch only once encoding succeeded, so on a WriterException the
					// create layout stays and there is nothing to save.
					bitmap = Create2DCode(sContent);
					createLayout.setVisibility(View.GONE);
					saveLayout.setVisibility(View.VISIBLE);
					qrImageView.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
					showToast("二维码生成失败");
				}
				break;
			case R.id.create_qr_saveBtn:
				// A new field is made each time the dialog opens and kept in nameEt, so the dialog
				// callback and saveMyBitmap (which selects its text on a duplicate name) reach the
				// current one.
				nameEt = new EditText(CreateQRActivity.this);
				nameEt.setHint("请输入文件名");
				new AlertDialog.Builder(CreateQRActivity.this)
						.setTitle("保存文件名为：").setIcon(android.R.drawable.ic_dialog_info)
						.setView(nameEt)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String sSaveAs = nameEt.getText().toString();
								// An empty or whitespace-only name shows a toast and returns
								// without writing anything.
								if (sSaveAs == null
										|| "".equals(sSaveAs.trim())
										|| sSaveAs.length() == 0) {
									nameEt.requestFocus();
									Toast.makeText(CreateQRActivity.this,
											R.string.a2_code_filename_null,
											Toast.LENGTH_SHORT).show();
									return;
								}
								try {
									// Saves the bitmap from the last successful create; the save
									// button only becomes visible after one.
									saveMyBitmap(sSaveAs, bitmap);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton("取消", null).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Encodes the text straight at the target size, then turns the module matrix into row-major
	 * ARGB pixels, black for set modules and white otherwise; being static, the result depends
	 * only on the argument.
	 */
	static Bitmap Create2DCode(String str) throws WriterException {
		// 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = null;
		Hashtable<EncodeHintType, String> hints = null;
		// Hints are passed only when a character set was chosen; otherwise they stay null and the
		// encoder uses its default.
		String encoding = guessAppropriateEncoding(str);
		if (encoding != null) {
			hints = new Hashtable<EncodeHintType, String>(2);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		matrix = writer.encode(str, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints);
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Row start in the flat array: with width 300, pixel (5, 2) lands at index 2 * 300 + 5
			// = 605.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// A stride of width matches the row-major layout built above.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Returns "UTF-8" as soon as any char is above 0xFF, else null: "abc" gives null, "二维码" gives
	 * "UTF-8", and "é" (0xE9) still gives null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		// The folder is per user; "default" is used when no user name is stored.
		String userName = SharedPrefHelper.getString("user_name", "default");
		String path = "/sdcard/my2dCode/" + userName + "/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(path + bitName + ".png");
		// An existing file is never overwritten: the user gets a toast and the name field's text
		// is selected.
		if (f.exists()) {
			Toast.makeText(CreateQRActivity.this, "该文件名已存在", Toast.LENGTH_LONG)
					.show();
			nameEt.selectAll();
		} else {
			f.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
				showToast("文件保存成功");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 未生成过二维码时 bitmap 为空
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
