/*
 * Lets the user edit a nickname passed in through the intent and returns a changed value to the
 * caller as the activity result. onCreate fills the input with the old name, puts the cursor at
 * its end, and installs two things: a byte-length filter, and a watcher that shows the clear icon
 * only while there is text. The left button checks the name and returns it. The callback and
 * handler15 form a separate path. They send the name for userId to the server, pass the reply text
 * to ToastUtil and then close the page.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.net.entry.UserActionRequest;
import com.evnelix.view.BaseActivity;

import java.io.UnsupportedEncodingException;

/**
 * 昵称设置页
 */
public class SetNickName extends BaseActivity  implements View.OnClickListener{
	EditText  nickNameInput;
	Button leftButton,rightButton;
    TextView titleView;
	private final  String tag= "SetNickName";
	WaitDialog loadingDialog11;
	/**
	 * Original nickname from the "nickname" extra. It must be present, because its length places
	 * the cursor. It is also compared with the input to decide whether anything changed.
	 */
	String nickname="";
	/**
	 * Taken from the "userid" extra, 0 when absent. It is sent with the nickname in the user
	 * action request.
	 */
	int userId=0;
	/**
	 * 清除按钮
	 */
	ImageView clearButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_nickname_layout);
		nickname=getIntent().getStringExtra("nickname");
		userId=getIntent().getIntExtra("userid",0);
		// Resizes the window for the keyboard and opens the keyboard as soon as the page appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		nickNameInput = (EditText) this.findViewById(R.id.et_input);
		leftButton = (Button) this.findViewById(R.id.button_left);
		rightButton = (Button) this.findViewById(R.id.button_right);
		titleView = (TextView) this.findViewById(R.id.tv_title_center);
		clearButton = (ImageView)this.findViewById(R.id.clearNumberImageView);
		// Shown at start because the field already holds the old nickname; the watcher hides it
		// once the text is empty.
		clearButton.setVisibility(View.VISIBLE);
		nickNameInput.setText(nickname);
		nickNameInput.setSelection(nickname.length());
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		nickNameInput.setFilters(new InputFilter[]{lengthFilter});

		nickNameInput.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(nickNameInput.getText())){
                	clearButton.setVisibility(View.GONE);
                }else{
                	clearButton.setVisibility(View.VISIBLE);
                }
                
                nickNameInput.setTextColor(Color.BLACK);
		    }
		     
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		     
		    }
		     
		    @Override
		    public void afterTextChanged(Editable s) {
		     
		    }
		});
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * button点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			// A blank name keeps the page open and shows a toast with duration value 1.
			if(ConstellationUtils.isBlank(nickNameInput.getText().toString())){
				Toast.makeText(this,"请输入昵称", 1).show();
				return;
			}
			// An unchanged name closes the page without setting a result. A changed one is
			// returned under the key "nickName" with result code 1.
			if(nickNameInput.getText().toString().equals(nickname)){
				finish();
			}else{
				Intent returnB=new Intent(this,UserBaseInfoActivity.class);
				returnB.putExtra("nickName", nickNameInput.getText().toString());
				setResult(1, returnB);
				finish();
			}
			
			break;
		// 清除按钮
		case R.id.clearNumberImageView:
			      // Clearing the text fires the watcher, which then hides this icon.
			      nickNameInput.getText().clear();
		    break;
		default:
			break;
		}
	}
	EventCallback callback = new EventCallback(){
		@Override
		public void onEvent(EventArgs eventObject) {
			// The incoming argument is replaced by the request result. Its args carry the reply
			// text for sendResult, and its sender is a Boolean.
			eventObject=UserActionRequest.sendUserAction(userId,nickNameInput.getText().toString());
			String message = (String) eventObject.getArgs();
			boolean b = (Boolean) eventObject.getSender();
			sendResult(message);
		}
	};
		
	
	/**
	 * Wraps the reply in a what=1 message, so handler15 shows it and closes the page on the
	 * handler's own thread.
	 */
	public final void sendResult(Object obj)	{
		Message msg = new Message();
		msg.what = 1;
		msg.obj = obj;
		handler15.sendMessage(msg); 
	}
		
	private Handler handler15 = new Handler(){
	   @Override
	   public void handleMessage(Message msg) {
		   super.handleMessage(msg);
		   switch (msg.what) {
		   case 1:
		   
			   if(loadingDialog11 != null){
				   loadingDialog11.dismiss();
			   }
			   String content = (String) msg.obj;
			   ToastUtil.getInstance().updateText(content);
			   finish();
			   break;
		   }
	  	    }
	};
	/**
	 * Measures the current text and the insertion in GB18030 bytes. When their sum passes 20 it
	 * rejects the whole insertion, not only the excess. Example: 9 Chinese characters (18 bytes)
	 * accept "ab" (20 bytes), then refuse any further character. If the charset is unsupported,
	 * every insertion is dropped.
	 */
	InputFilter lengthFilter = new InputFilter() {  
        public CharSequence filter(CharSequence source, int start, int end,  
                                   Spanned dest, int dstart, int dend) {  
        	 try {  
                 // 按GB18030编码计算字节长度，一个汉字占两个字节
                 int dest_length = dest.toString().getBytes("GB18030").length;  
                 int source_length = source.toString().getBytes("GB18030").length;  
                 // 总长度超过20字节时拒绝本次输入
                 if (dest_length + source_length > 20) { 
                     return "";  
                 } else { 
                     return source;  
                 }  
             } catch (UnsupportedEncodingException e) {  
                 e.printStackTrace();  
                 return "";  
             }  
        } 
    };

}
