/*
 * Compound input field that inflates my_editview, an icon beside an EditText, into itself and
 * applies the MyEditView XML attributes src, hint, editInput and editTxt to those children.
 */
package cn.jalmetia.client3.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.client8_375.R;

public class MyEditView extends LinearLayout {

	
	private EditText edit;
	private ImageView img;
	
	
	public MyEditView(Context context) {
		this(context, null);
	}

	public MyEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyEditView);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this layout lets the findViewById calls below find the inflated children.
		inflater.inflate(R.layout.my_editview, this, true);
		img=(ImageView) findViewById(R.id.img);
		edit=(EditText) findViewById(R.id.edit);
		
		Drawable drawable = typedArray.getDrawable(R.styleable.MyEditView_src);
		if (drawable != null)
			img.setImageDrawable(drawable);
		
		String hint = typedArray.getString(R.styleable.MyEditView_hint);
		if (hint != null) {
			edit.setHint(hint);
		}
		
		
		// editInput 1 makes a password field and 2 a phone field; 0, the default when the
		// attribute is absent, and any other value keep the layout's input type.
		int editTxtInputType =typedArray.getInt(R.styleable.MyEditView_editInput, 0);
		if(editTxtInputType != 0){
			switch (editTxtInputType) {
			case 1:
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			case 2:
				edit.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			default:
				break;
			}
		}
		
		String txt = typedArray.getString(R.styleable.MyEditView_editTxt);
		if(txt != null){
			edit.setText(txt);
		}
		
		// Recycled only after every attribute has been read; the array must not be used
		// afterwards.
		typedArray.recycle();
		
	}

	public void setEditText(String text) {
		edit.setText(text);
	}
	
	/**
	 * id is a string resource id, not a number to display.
	 */
	public void setEditText(int id) {
		edit.setText(id);
	}
	
	public Editable getEditText() {
		return edit.getText();
	}
	
	
	public void setHint(String hint) {
		edit.setHint(hint);
	}
	
	public void setHintColor(int color) {
		edit.setHintTextColor(color);
	}
	
}
