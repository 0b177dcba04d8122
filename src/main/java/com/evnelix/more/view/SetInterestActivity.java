/*
 * Edits the user's interest text, capping it at 36 bytes counted in GB18030 and showing the bytes
 * used as n/36. An input filter both rejects insertions that would pass the cap and updates the
 * counter, while a text watcher resets the counter when the field becomes blank. The left button
 * hands the text back to the caller with result code 5, but only if it changed.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.UserBaseInfoActivity;

import java.io.UnsupportedEncodingException;

/**
 * 设置兴趣爱好
 */
public class SetInterestActivity extends BaseActivity implements OnClickListener{
	
	private String interest;
	
	private Button leftButton;
	private Button rightButton;
	
	EditText inputEdit;
	TextView maxLengthView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_interest_layout);
		
		interest = getIntent().getStringExtra("interest");
		
		leftButton = (Button)findViewById(R.id.button_left);
		rightButton = (Button)findViewById(R.id.button_right);
		
		inputEdit = (EditText)findViewById(R.id.et_input);
		inputEdit.setText(interest);
		if(!ConstellationUtils.isBlank(interest)){
			inputEdit.setSelection(interest.length());
		}
		
		int currentLength = 0;
		try {
			// Counted in GB18030 bytes, so common Chinese characters count 2 and ASCII characters
			// 1: an 18-character Chinese interest shows 36/36. An encoding failure leaves the
			// count at 0.
			currentLength = inputEdit.getText().toString().getBytes("GB18030").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		maxLengthView = (TextView)findViewById(R.id.tv_maxLength);
		maxLengthView.setText(currentLength+"/36");	
		
		inputEdit.setFilters(new InputFilter[]{lengthFilter});   
		
		inputEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				if(ConstellationUtils.isBlank(inputEdit.getText().toString())){
					maxLengthView.setText("0/36");	
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				inputEdit.setTextColor(Color.BLACK);
			}
			
		});
	}
	
	/**
	 * Adds the byte length of the whole current text to that of the insertion and drops the entire
	 * insertion when the sum passes 36, never a truncated part of it. Example: with 30 bytes
	 * present, pasting abcd gives 34, so it is accepted and the counter shows 34/36; pasting four
	 * Chinese characters gives 38, so nothing is inserted.
	 */
	InputFilter lengthFilter = new InputFilter() {
	    public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            String dd="";
            try {
            	dd = dest.toString();               
            	int dindex = dd.getBytes("GB18030").length;
                int sindex = source.toString().getBytes("GB18030").length;   
                if(dindex+sindex>36) {   
                    return "";   
                }else {   
                    int length=dindex+sindex;
                    maxLengthView.setText(length+"/36");	
                }  
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return source;
	    }
	};

	@Override
	public void onClick(View view) {
		Editable editable;
		String interest;
		switch (view.getId()) {
		case R.id.button_left:
			editable = inputEdit.getText();//获取EditText的文字
			interest = editable.toString();
			// Unchanged text finishes with no result set, so the caller keeps its current value.
			if(interest.equals(this.interest)){
				finish();
			}else{
				Intent intent = new Intent(this,UserBaseInfoActivity.class);
				intent.putExtra("interest", interest);
				setResult(5, intent);
				finish();
			}
			
			break;
		}
	}

}
