/*
 * Horizontal title-and-input row inflated from my_text_edit_h and configured from the same
 * attributes as MyEditView. It exposes setters for the title text, the content and whether the
 * field can be focused.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client8_375.R;

public class MyTextEditHView extends LinearLayout {
	private TextView tittle;
	private EditText editContent;

	public MyTextEditHView(Context context) {
		this(context, null);
	}

	public MyTextEditHView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Shares the MyEditView styleable; textTxt sets the title text.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyEditView);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.my_text_edit_h, this, true);

		tittle = (TextView) findViewById(R.id.mteh_tittle);
		editContent = (EditText) findViewById(R.id.mteh_edit);

		Drawable drawable = typedArray.getDrawable(R.styleable.MyEditView_src);
		if (drawable != null) {
			// Here src becomes the EditText's background rather than an icon.
			editContent.setBackgroundDrawable(drawable);
		}

		String hint = typedArray.getString(R.styleable.MyEditView_hint);
		if (hint != null) {
			editContent.setHint(hint);
		}

		String editTxt = typedArray.getString(R.styleable.MyEditView_editTxt);
		if (editTxt != null) {
			editContent.setText(editTxt);
		}

		// Same mapping as MyEditView: 1 gives password, 2 gives phone, and anything else keeps the
		// layout default.
		int editTxtInputType = typedArray.getInt(R.styleable.MyEditView_editInput, 0);
		if (editTxtInputType != 0) {
			switch (editTxtInputType) {
			case 1:
				editContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			case 2:
				editContent.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			default:
				break;
			}
		}

		String textTxt = typedArray.getString(R.styleable.MyEditView_textTxt);
		if (textTxt != null) {
			tittle.setText(textTxt);
		}

		typedArray.recycle();
	}

	public void setEditText(String text) {
		editContent.setText(text);
	}

	public void setEditText(int id) {
		editContent.setText(id);
	}

	public Editable getEditText() {
		return editContent.getText();
	}

	public void setTextText(String text) {
		tittle.setText(text);
	}

	public void setTextText(int id) {
		tittle.setText(id);
	}

	public CharSequence getTextText() {
		return tittle.getText();
	}

	/**
	 * Enabling sets both focus flags. Disabling only calls setFocusable(false), which on the
	 * platform View also clears focusable-in-touch-mode, so the field can then be neither focused
	 * nor typed into.
	 */
	public void setEditable(boolean editable) {
		if(editable){
			editContent.setFocusableInTouchMode(editable);
		}
		editContent.setFocusable(editable);
	}
	
	public void clearContent(){
		editContent.setText("");
	}

	public TextView getTittle() {
		return tittle;
	}

	/**
	 * Only replaces the field reference; the inflated title stays in the layout, and later
	 * setTextText and getTextText calls act on the passed view.
	 */
	public void setTittle(TextView tittle) {
		this.tittle = tittle;
	}

	public EditText getEditContent() {
		return editContent;
	}

	/**
	 * Likewise, the content getters and setters then use the passed EditText, not the inflated
	 * one.
	 */
	public void setEditContent(EditText editContent) {
		this.editContent = editContent;
	}

}
