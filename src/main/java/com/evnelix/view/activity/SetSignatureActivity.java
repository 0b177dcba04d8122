/*
 * Lets the user edit a signature capped at 72 bytes, measured in the GB18030 encoding, and returns
 * the edited text to the calling screen. onCreate fills the edit field from the "signature" extra
 * and shows its byte count against 72 in maxLengthText. It then installs lengthFilter to reject
 * edits that would pass the cap, and a watcher that resets the counter when the text goes blank.
 * The left button checks the text and returns it with result code 3. handler17 clears
 * progressDialog and toasts the message text for codes 20 and 3, and onResult fills up to three
 * topic buttons from task 8.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改签名
 */
public class SetSignatureActivity extends BaseActivity implements android.view.View.OnClickListener,TaskCallback {
	
	Button leftButton;
	Button rightButton;
	TextView titleCenterText;
	EditText signatureEdit;
	TextView maxLengthText;
	
	//热门话题
	Button hotTopic1Button;
	Button hotTopic2Button;
	Button hotTopic3Button;

	/**
	 * Holds the original value from the intent; the left button compares against it so an
	 * unchanged signature is not returned.
	 */
	String signature;
	
	private WaitDialog progressDialog;
	private List<String> hotTopics = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_signature_layout);
		signature = getIntent().getStringExtra("signature");
		// Opens the soft keyboard on entry and resizes the window so the field stays visible above
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		
		hotTopic1Button = (Button) this.findViewById(R.id.hot_topic1);
		hotTopic2Button = (Button) this.findViewById(R.id.hot_topic2);
		hotTopic3Button = (Button) this.findViewById(R.id.hot_topic3);
		
		signatureEdit = (EditText) this.findViewById(R.id.et_input);
		leftButton = (Button) this.findViewById(R.id.button_left);
		rightButton = (Button) this.findViewById(R.id.button_right);
		
		titleCenterText = (TextView) this.findViewById(R.id.tv_title_center);
		rightButton.setOnClickListener(SetSignatureActivity.this);
		leftButton.setOnClickListener(SetSignatureActivity.this);
		// A non-blank signature is shown with the cursor at its end; otherwise the field starts
		// empty with the cursor at 0.
		if (!ConstellationUtils.isBlank(signature)) {
			signatureEdit.setText(signature);
			signatureEdit.setSelection(signature.length());
		}else {
			signatureEdit.setText("");
			signatureEdit.setSelection(0);
		}
		
		//获取当前签名长度
        int length = 0;
		try {
			// Counts bytes, not characters, to match lengthFilter; if the encoding is unavailable
			// the count stays 0.
			length = signatureEdit.getText().toString().getBytes("GB18030").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        // Must be looked up before the filter is installed, because lengthFilter writes to this
        // view on each edit it accepts.
        maxLengthText = (TextView)findViewById(R.id.tv_maxLength);
        maxLengthText.setText(length+"/72");
        
		// setFilters replaces the field's whole filter array, so the byte cap is the only filter;
		// it is set after setText, so the preset signature is not checked against it.
		signatureEdit.setFilters(new InputFilter[]{lengthFilter});
		signatureEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				signatureEdit.setTextColor(Color.BLACK);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The filter only updates the counter for edits it lets through, so a cleared
				// field is caught here and shown as 0/72.
				if(ConstellationUtils.isBlank(signatureEdit.getText().toString()))
					maxLengthText.setText("0/72");
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.button_left:{
			String signText = signatureEdit.getText().toString();
			if (ConstellationUtils.isBlank(signText))
				Toast.makeText(SetSignatureActivity.this, "签名不能为空", Toast.LENGTH_LONG).show();
			else {
				// If the intent carried no signature, this comparison is false and any non-blank
				// text is returned.
				if (signText.equals(signature))
					finish();
				else {
					Intent intent = new Intent(SetSignatureActivity.this,UserBaseInfoActivity.class);
			  		intent.putExtra("signature",signText);
			  		// Result code 3 with the "signature" extra is how the caller receives the new
			  		// text.
			  		setResult(3, intent);
					finish();
				}
			}
			
		}
		break;
		}
	}
	
	  /**
	   * For code 20 it clears the dialog, and only when the message text equals the success string
	   * does it copy the field into userInfo and broadcast a refresh; it then toasts the text.
	   * Code 3 only clears the dialog and toasts.
	   */
	  private Handler handler17 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			    switch (msg.what) {
				case 20:
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog=null;
					}
					String str = (String)msg.obj;
					if("话题发布成功".equals(str)){
						//更新本地保存的签名
						ApplicationBase.userInfo.setSigntext(signatureEdit.getText().toString());
						
						//发送广播
						BroadcastSender.sendUserInfoRefresh(SetSignatureActivity.this, ApplicationBase.userInfo);
					}
					ToastUtil.getInstance().updateText(str);
					break;
	
				case 3:
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog=null;
					}
					String str1 = (String)msg.obj;
					ToastUtil.getInstance().updateText(str1);
					
					break;
					
				default:
					break;
				}
			}
		};
		
		//输入长度限制（按GB18030字节数计算）
		InputFilter lengthFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				int StrLen=0; //定义变量记录当前长度
			    int byteLen=72; //最大字节数
			    try {
					// StrLen is the byte length of the whole current text and byteCount that of
					// the incoming text; their sum is compared with 72. Example: 70 bytes present
					// plus a 2-byte character gives 72, which is accepted and shows 72/72; one
					// more ASCII letter then gives 73 and is rejected.
					StrLen=dest.toString().getBytes("GB18030").length;
					int byteCount=source.toString().getBytes("GB18030").length;
			         //查询当前录入数据长度以及用户现在输入或粘贴数据长度
			        if(StrLen+byteCount>byteLen){
			            // Returning an empty string drops the entire insertion or paste rather
			            // than cutting it down to fit.
			            source="";
			            //当前输入或者粘贴数据超出最大长度，返回一个空内容给编辑框
			            
			        }else {
			        	// The counter shows the projected total for the accepted edit.
			        	maxLengthText.setText(StrLen+byteCount+"/"+byteLen);
		                //返回最终改变或不变的内容给编辑框
	
		                if(source.length()>0){
		                  //空出来正常输入
		                }else if((dend-dstart)>0){
		                  source="";
		                  //删除选中的全部字符，返回空内容，这里可能不是处理一个字符而是选中了多个字符
		                }
		            }
				
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					// On an encoding failure the edit is rejected outright.
					source="";
				}
		        return source; 
				
		       
			}
		};


	@Override
	public final void onResult(int taskID, Map<String, Object> out) {
		if (taskID == 8) {
			// The list is read from the "result" key; a missing key yields null and leaves the
			// buttons unchanged.
			hotTopics = (List<String>) out.get("result");
			
			// Up to three topics are read; a shorter list fills only the first buttons.
			if(hotTopics!=null&&hotTopics!=null && hotTopics.size()>0){
				hotTopic1Button.setText(hotTopics.get(0));
				if(hotTopics.size()>1)
					hotTopic2Button.setText(hotTopics.get(1));
				if(hotTopics.size()>2)
					hotTopic3Button.setText(hotTopics.get(2));
			}
			
		}

	}
	
	private Boolean loading = false;
}
