/*
 * Builds a screen of share channels and sends an invite through the one tapped. onCreate fills up
 * to six rows from ShareManager.getShareEntities() and a header from the reward info. onClick maps
 * each row to its list entry and hands it to shareByType, which branches on the entity's type
 * string. The "sina_weibo" branch stores the entity in pendingShare so that AuthListener can retry
 * shareToWeibo once a token exists; onActivityResult and onNewIntent forward results to ssoHandler
 * and weiboShareHandler. A separate QR panel shows the invite URL as a bitmap that can be saved or
 * closed, and Back closes that panel first.
 */
package com.evnelix.more.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.evnelix.R;
import com.evnelix.chat.view.face.FaceLoader;
import com.evnelix.chat.view.face.FaceUtil.FaceImageGetter;
import com.evnelix.chat.view.face.FaceUtil.FaceType;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ImageSaveUtil;
import com.evnelix.common.util.QrCodeUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.more.weibo.WeiboTokenStore;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareUsActivity extends BaseActivity implements OnClickListener,e.a_2{

	TextView shareTitle1,shareTitle2;
	TextView shareLabel0,shareLabel1,shareLabel2,shareLabel3,shareLabel4,shareLabel5;
	TextView sharePrize0,sharePrize1,sharePrize2,sharePrize3,sharePrize4;
	ImageView shareIcon0,shareIcon1,shareIcon2,shareIcon3,shareIcon4,shareIcon5;
	RelativeLayout shareRow0,shareRow1,shareRow2,shareRow3,shareRow4,shareRow5,shareRow6;
	/**
	 * Replaced in onCreate by the list from ShareManager. onClick reads it by index, so its order
	 * decides which row shares through which channel.
	 */
	List<ShareEntity> shareEntities=new ArrayList<ShareEntity>();
	
	private TextView headerLine1,headerLine2;
	private RelativeLayout headerLayout;
	private FaceLoader faceLoader;

	private RelativeLayout qrCodeBox,shareQrButton;
	private ImageView qrCodeImage,qrCodeClose;
	private Button qrCodeButton;
	/**
	 * Set on each layout7 tap. It stays null when createQrCode returns null, and the save button
	 * then does nothing.
	 */
	private Bitmap qrBitmap;
	
	/**
	 * Kept so that AuthListener can resume the Weibo share after login, because that callback
	 * receives only the token bundle.
	 */
	ShareEntity pendingShare=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_promotion_obdario);

		headerLine1=(TextView) findViewById(R.id.top_tv_line1_text2);
		headerLine2=(TextView) findViewById(R.id.top_tv_line2_text2);
		
		shareIcon0=(ImageView) findViewById(R.id.img0);
		shareIcon1=(ImageView) findViewById(R.id.img1);
		shareIcon2=(ImageView) findViewById(R.id.img2);
		shareIcon3=(ImageView) findViewById(R.id.img3);
		shareIcon4=(ImageView) findViewById(R.id.img4);
		shareIcon5=(ImageView) findViewById(R.id.img5);
		
		qrCodeButton=(Button) findViewById(R.id.qrCodeImage_btn);
		qrCodeClose=(ImageView) findViewById(R.id.qrCodeImage_close);
		qrCodeBox=(RelativeLayout) findViewById(R.id.qrCodeBox);
		// The save button writes out the last QR bitmap made in onClick, and only if one was
		// produced.
		qrCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(qrBitmap!=null){
					ImageSaveUtil.saveImage(ShareUsActivity.this, qrBitmap,"qrCodeImage");
				}
			}
		});
		qrCodeClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				qrCodeBox.setVisibility(View.GONE);
			}
		});
		shareQrButton=(RelativeLayout) findViewById(R.id.layout7);
		shareQrButton.setOnClickListener(this);
		qrCodeImage=(ImageView) findViewById(R.id.qrCodeImage);
		shareTitle2=(TextView) findViewById(R.id.tv_share2_title);
		shareTitle1=(TextView) findViewById(R.id.tv_share1_title);
		
		shareLabel0=(TextView) findViewById(R.id.txt0);
		shareLabel1=(TextView) findViewById(R.id.txt1);
		shareLabel2=(TextView) findViewById(R.id.txt2);
		shareLabel3=(TextView) findViewById(R.id.txt3);
		shareLabel4=(TextView) findViewById(R.id.txt4);
		shareLabel5=(TextView) findViewById(R.id.txt5);
		
		headerLayout=(RelativeLayout) findViewById(R.id.top_tv);
		
		sharePrize0=(TextView) findViewById(R.id.txt00);
		sharePrize1=(TextView) findViewById(R.id.txt11);
		sharePrize2=(TextView) findViewById(R.id.txt22);
		sharePrize3=(TextView) findViewById(R.id.txt33);
		sharePrize4=(TextView) findViewById(R.id.txt44);

		shareRow0=(RelativeLayout) findViewById(R.id.layout0);
		shareRow1=(RelativeLayout) findViewById(R.id.layout1);
		shareRow2=(RelativeLayout) findViewById(R.id.layout2);
		shareRow3=(RelativeLayout) findViewById(R.id.layout3);
		shareRow4=(RelativeLayout) findViewById(R.id.layout4);
		shareRow5=(RelativeLayout) findViewById(R.id.layout5);
		shareRow6=(RelativeLayout) findViewById(R.id.layout6);
		faceLoader=new FaceLoader(this);
	
		// Only the first six entries get a row, and further entries are ignored. Rows past the
		// list's size keep the visibility the layout gives them.
		shareEntities=ShareManager.getShareEntities();
		for(int i=0;i<shareEntities.size();i++){
			ShareEntity entity=shareEntities.get(i);
			switch(i){
			case 0:
				shareRow0.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon0, shareLabel0, sharePrize0, entity);
				break;
			case 1:
				shareRow1.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon1, shareLabel1, sharePrize1, entity);
				break;
			case 2:
				shareRow2.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon2, shareLabel2, sharePrize2, entity);
				break;
			case 3:
				shareRow3.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon3, shareLabel3, sharePrize3, entity);
				break;
			case 4:
				shareRow4.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon4, shareLabel4, sharePrize4, entity);
				break;
			case 5:
				shareRow5.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon5, shareLabel5, sharePrize0, entity);
				break;
			}
		}

		// Each array is read as [title, text]. Index 0 goes to a title view and index 1 is
		// rendered by faceLoader with face images. If either array is null, the whole header is
		// hidden.
		String[] shareReward=ShareManager.getShareRewardInfo();
		String[] registerReward=ShareManager.getRegisterRewardInfo();
		if(shareReward!=null&&registerReward!=null){
			getDefaultGifFace(FaceType.DefaultGifFace);
			// The text is rendered with faces sized 25x25 by getDefaultFace. The
			// LinkMovementMethod set next lets links inside the rendered text respond to taps.
			faceLoader.display(""+System.currentTimeMillis(), headerLine1, shareReward[1], getDefaultFace(FaceType.DefaultFace));
			headerLine1.setMovementMethod(LinkMovementMethod.getInstance());
			getDefaultGifFace(FaceType.DefaultGifFace);
			faceLoader.display(""+System.currentTimeMillis(), headerLine2, registerReward[1], getDefaultFace(FaceType.DefaultFace));
			headerLine2.setMovementMethod(LinkMovementMethod.getInstance());
			shareTitle1.setText(shareReward[0]);
			shareTitle2.setText(registerReward[0]);
		}else{
			headerLayout.setVisibility(View.GONE);
		}

        // Built here, before any share, because shareToWeibo passes it to the SSO handler when no
        // valid token is stored.
        weiboAuthInfo = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://app.example/redirect.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        
        if(savedInstanceState!=null){
            if(weiboShareHandler!=null){
            	weiboShareHandler.a(getIntent(), this);
            }
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        if(intent!=null){
            if(weiboShareHandler!=null){
            	weiboShareHandler.a(intent, this);
            }
        }
	}
	
	/**
	 * Sets the prize text for every entity, then picks an icon and a Chinese label from the type
	 * string. An unknown type keeps the prize but leaves the icon and label untouched. getType()
	 * must not be null, since equals is called on it.
	 */
	private static void bindShareItem(ImageView iconImg, TextView titleTxt,
			TextView prizeTxt, ShareEntity entity) {
		prizeTxt.setText(entity.getPrize());
		if(entity.getType().equals("weixin")){
			iconImg.setBackgroundResource(R.drawable.ms_share_weixin_friends_icon);
			titleTxt.setText("微信群");
		}else if(entity.getType().equals("weixin_moments")){
			iconImg.setBackgroundResource(R.drawable.ms_share_weixin_icon);
			titleTxt.setText("微信朋友圈");
		}else if(entity.getType().equals("qq")){
			iconImg.setBackgroundResource(R.drawable.ms_share_tencent_icon);
			titleTxt.setText("QQ好友");
		}else if(entity.getType().equals("sms")){
			iconImg.setBackgroundResource(R.drawable.ms_share_message_icon);
			titleTxt.setText("短信邀请");
		}else if(entity.getType().equals("sina_weibo")){
			iconImg.setBackgroundResource(R.drawable.ms_share_sina_icon);
			titleTxt.setText("新浪微博");
		}else if(entity.getType().equals("qzone")){
			iconImg.setBackgroundResource(R.drawable.ms_share_tencent_space_icon);
			titleTxt.setText("QQ空间");
		}
	}
	/**
	 * Marks a new share in RedDotStore before branching, so the mark is set even when a branch
	 * sends nothing, such as a blank QQ URL. The type strings match those in bindShareItem.
	 */
	private void shareByType(final ShareEntity entity){
		
        RedDotStore redDotStore=new RedDotStore();
        redDotStore.markShareNew();
		if(entity.getType().equals("weixin")){
        	// The app icon is shown while loading, for an empty URL and on failure. Results are
        	// cached in memory and on disk.
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.cacheInMemory(true)
        	.cacheOnDisk(true)
        	.imageScaleType(ImageScaleType.NONE)
        	.showImageOnLoading(R.drawable.obdario_icon)
        	.showImageForEmptyUri(R.drawable.obdario_icon)
        	.showImageOnFail(R.drawable.obdario_icon)
        	.build();
        	// An ImageView that is never shown serves only as the loader's target. The completion
        	// and failure callbacks both call shareToPlugChat with the same arguments, so the
        	// share goes ahead whether or not the image loads.
        	final ImageView iconImg=new ImageView(ApplicationBase.instance);
        	ImageLoader.getInstance().displayImage(entity.getImgurl(), iconImg , options, new SimpleImageLoadingListener() {
        		@Override
        		public void onLoadingComplete(String imageUri, View view,
        				Bitmap loadedImage) {
        			((BitmapDrawable)(iconImg.getDrawable())).getBitmap();
        			// A blank title or body is replaced with fixed Chinese text. The last argument
        			// is an empty string here and in the moments branch.
        			ShareManager.shareToPlugChat(ApplicationBase.instance, entity.getUrl(), ConstellationUtils.isBlank(entity.getTitle())?"如此之快你敢试吗？":entity.getTitle(), ConstellationUtils.isBlank(entity.getBody())?"最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！":entity.getBody(), "");
        		}
        		@Override
        		public void onLoadingFailed(String imageUri, View view,
        				FailReason failReason) {
        			((BitmapDrawable)(iconImg.getDrawable())).getBitmap();
        			ShareManager.shareToPlugChat(ApplicationBase.instance, entity.getUrl(), ConstellationUtils.isBlank(entity.getTitle())?"如此之快你敢试吗？":entity.getTitle(), ConstellationUtils.isBlank(entity.getBody())?"最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！":entity.getBody(), "");
        		}
        	});
        }else if(entity.getType().equals("weixin_moments")){
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
        	.cacheInMemory(true)
        	.cacheOnDisk(true)
        	.imageScaleType(ImageScaleType.NONE)
        	.showImageOnLoading(R.drawable.obdario_icon)
        	.showImageForEmptyUri(R.drawable.obdario_icon)
        	.showImageOnFail(R.drawable.obdario_icon)
        	.build();
        	final ImageView momentsImg=new ImageView(this);
        	ImageLoader.getInstance().displayImage(entity.getImgurl(), momentsImg, options, new SimpleImageLoadingListener() {
        		@Override
        		public void onLoadingComplete(String imageUri, View view,
        				Bitmap loadedImage) {
        			// For moments a blank body becomes an empty string, not the default text used
        			// in the "weixin" branch.
        			ShareManager.shareToPlugMoments(ShareUsActivity.this, entity.getUrl(), ConstellationUtils.isBlank(entity.getTitle())?"如此之快你敢试吗？":entity.getTitle(), ConstellationUtils.isBlank(entity.getBody())?"":entity.getBody(), "");
        		}
        		@Override
        		public void onLoadingFailed(String imageUri, View view,
        				FailReason failReason) {
        			((BitmapDrawable)(momentsImg.getDrawable())).getBitmap();
        			ShareManager.shareToPlugMoments(ShareUsActivity.this, entity.getUrl(), ConstellationUtils.isBlank(entity.getTitle())?"如此之快你敢试吗？":entity.getTitle(), ConstellationUtils.isBlank(entity.getBody())?"":entity.getBody(), "");
        		}
        	});
        }else if(entity.getType().equals("qq")){
        	// Nothing is shared when the URL is blank. The "qzone" branch keeps the same rule.
        	if(!ConstellationUtils.isBlank(entity.getUrl())){
        		ShareManager.shareToQQ2(this, entity.getUrl(), entity.getImgurl(),entity.getTitle(),entity.getBody());
        	}
        }else if(entity.getType().equals("sms")){
        	// The body and URL are joined with no separator: body "Hi " and url "u" give "Hi u". A
        	// null body becomes the text "null" through string concatenation.
        	String sendMessageeBody=entity.getBody()+entity.getUrl();
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.putExtra("address", "");
        	intent.putExtra("sms_body", sendMessageeBody);
        	intent.setType("vnd.android-dir/mms-sms");
        	startActivityWithAnim(intent);
        	
            // Reported right after the composer is launched, without waiting for any result. Weibo
            // is instead reported from the a(...) callback.
            ShareManager.reportShare("sms");
        }else if(entity.getType().equals("sina_weibo")){
        	// Stored before the call so that AuthListener can replay the same entity if a login is
        	// needed first.
        	pendingShare=entity;
            shareToWeibo(pendingShare);
        }else if(entity.getType().equals("qzone")){
        	if(!ConstellationUtils.isBlank(entity.getUrl())){
                ShareManager.shareToQzone2(this, entity.getUrl(), entity.getImgurl(),
                        entity.getTitle(),entity.getBody());
        	}
        }
	}
	
    /**
     * Rows 0 to 5 each log a different EventTracker number and share the entry at the matching
     * index. When the list is empty, a new blank ShareEntity is passed instead.
     */
    public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.layout0:
			EventTracker.trackEvent(44);
			ShareEntity entity=new ShareEntity();
			if(shareEntities.size()>0){
				entity=shareEntities.get(0);
			}
			shareByType(entity);
			break;
		case R.id.layout1:
			EventTracker.trackEvent(43);
			entity=new ShareEntity();
			if(shareEntities.size()>0){
				entity=shareEntities.get(1);
			}
			shareByType(entity);
			break;
		case R.id.layout2:
			EventTracker.trackEvent(45);
			entity=new ShareEntity();
			if(shareEntities.size()>0){
				entity=shareEntities.get(2);
			}
			shareByType(entity);
			break;
		case R.id.layout3:
			EventTracker.trackEvent(46);
			entity=new ShareEntity();
			if(shareEntities.size()>0){
				entity=shareEntities.get(3);
			}
			shareByType(entity);
			break;
		case R.id.layout4:
			EventTracker.trackEvent(47);
			entity=new ShareEntity();
			if(shareEntities.size()>0){
				entity=shareEntities.get(4);
			}
			shareByType(entity);
			break;
		case R.id.layout5:
			EventTracker.trackEvent(48);
			entity=new ShareEntity();
			if(shareEntities.size()>0){
				entity=shareEntities.get(5);
			}
			shareByType(entity);
			break;
		case R.id.layout6:
			// Copies the invite URL to the clipboard and shows a short toast. The 0 is
			// Toast.LENGTH_SHORT.
			String inviteUrl=ShareManager.getInviteUrl();
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(inviteUrl);
			Toast.makeText(this, "复制成功，你可以把它粘贴到贴吧、论坛等社交媒体，也可以得到提成。", 0).show();
			break;
		case R.id.layout7:
			// Regenerated on every tap from the invite URL. The panel opens only when a bitmap
			// came back, and that bitmap is the one the save button writes out.
			qrBitmap=QrCodeUtils.createQrCode(ShareManager.getInviteUrl());
			if(qrBitmap!=null){
				qrCodeBox.setVisibility(View.VISIBLE);
				qrCodeImage.setImageBitmap(qrBitmap);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the QR panel is visible, Back only hides it and returns false without calling
		// super, so the activity stays open. Otherwise the default handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && qrCodeBox.getVisibility()==View.VISIBLE){
			qrCodeBox.setVisibility(View.GONE);
			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 /** 微博分享接口实例 */
    f weiboShareHandler; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (ssoHandler != null) {
            // ssoHandler exists only after shareToWeibo took its login branch for a missing or
            // invalid token, so before that, results are not forwarded.
            ssoHandler.a(requestCode, resultCode, data);
        }
		
	}

	// 微博授权信息
    private com.sina.weibo.sdk.a.a_2 weiboAuthInfo;
    //令牌
    private b_2 accessToken;
    // SSO 授权, 仅客户端
    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
    
    /**
     * 微博认证授权回调类。
     * 授权成功后保存令牌，并继续分享到微博。
     */
    final class AuthListener implements com.sina.weibo.sdk.a.c_2 {
        
        /**
         * Builds accessToken from the bundle. Only when accessToken.a() is true is the token saved
         * and the share resumed with pendingShare; otherwise nothing more happens.
         */
        @Override
        public void a(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = b_2.a(values);
            if (accessToken.a()) {
    			//保存token到本地
    			WeiboTokenStore.saveToken(ShareUsActivity.this, accessToken);
    			
    			try {
    				// Waits 500 ms on the calling thread before retrying. An interruption is
    				// printed and the retry still runs.
    				Thread.sleep(500);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			// shareToWeibo reloads the token from WeiboTokenStore, not from this field, so the
    			// token has to be saved first, as it is above.
    			shareToWeibo(pendingShare);
            }
        }

    }
	
	/**
	 * 分享到微博。
	 */
	public final void shareToWeibo(ShareEntity entity){
    	
    	// A new handler is created on every call and kept in the field for onNewIntent. If its a()
    	// returns false, the "weibo" help screen opens and the method returns before any token is
    	// read.
    	weiboShareHandler = l.a(this, "YOUR_WEIBO_APP_KEY");
    	if(!weiboShareHandler.a()){
    		ActivityLauncher.openSetHelp(this, "weibo", null, null);
    		return ;
    	}

		//从本地加载token
		accessToken = WeiboTokenStore.loadToken(this);
		// A stored token that is present and passes a() leads to sending. Otherwise an SSO login
		// starts with an AuthListener, which calls back into this method on success.
		if(accessToken != null&&accessToken.a()){	//如果授权令牌有效
			
	    	weiboShareHandler.b();

			//分享到微博
			com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
				
				// A blank body makes the fixed Chinese text the whole message, with no URL.
				// Otherwise the body and URL are joined with no separator.
				String text=ConstellationUtils.isBlank(entity.getBody())?
						"[花心][花心]快快快~从未见过的即时语音社交APP-聊吧，点击传送门，感受不一样的超快感[阴险]>>":entity.getBody()+entity.getUrl();
				TextObject textObject = new TextObject();
				textObject.text = text;
				weiboMessage.a = textObject;
				
				String imgurl=entity.getImgurl();
				ImageObject imageObject = new ImageObject();
				
	        	DisplayImageOptions options = new DisplayImageOptions.Builder()
	        	.cacheInMemory(true)
	        	.cacheOnDisk(true)
	        	.imageScaleType(ImageScaleType.NONE)
	        	.showImageOnLoading(R.drawable.obdario_icon)
	        	.showImageForEmptyUri(R.drawable.obdario_icon)
	        	.showImageOnFail(R.drawable.obdario_icon)
	        	.build();
	        	ImageView iconImg=new ImageView(this);
	        	// On success the listener puts the loaded bitmap into imageObject. On failure
	        	// imageObject gets no bitmap.
	        	ImageLoader.getInstance().displayImage(imgurl, iconImg , options, new SimpleImageLoadingListener() {
	        		@Override
	        		public void onLoadingComplete(String imageUri, View view,
	        				Bitmap loadedImage) {
	        			imageObject.setImageObject(loadedImage);
	        		}
	        		@Override
	        		public void onLoadingFailed(String imageUri, View view,
	        				FailReason failReason) {
	        			
	        		}
	        	});
				
				weiboMessage.b = imageObject;
	        	
				//分享新浪微博。
				h multiMessage = new h();
				// Set from the current time in milliseconds, so each send gets a different value.
				multiMessage.a = String.valueOf(System.currentTimeMillis());
				multiMessage.b = weiboMessage;
				weiboShareHandler.a(this, multiMessage);
				
		}else{
            ssoHandler = new com.sina.weibo.sdk.a.a.a_2(this, weiboAuthInfo);
            ssoHandler.a(new AuthListener());
		}
	}
    /**
     * 接收微博客户端请求的响应。
     */
	public void a(com.sina.weibo.sdk.api.share.c_2 baseResp) {
		
        // Only a value of 0 in baseResp.b reports the share as "sina_weibo". All other values are
        // ignored.
        switch (baseResp.b) {
        case 0:
        	ShareManager.reportShare("sina_weibo");
            break;
        default:
            break;
        }
		
	}
	private FaceImageGetter defaultFaceOptions;
	private FaceImageGetter gifFaceOptions;
	/**
	 * Reuses one FaceImageGetter across calls, so each call changes the type on the shared
	 * instance. The 25x25 size is set only for DefaultFace; other types keep whatever size an
	 * earlier call set.
	 */
	private FaceImageGetter getDefaultFace(FaceType faceType){
		if(defaultFaceOptions==null){
			defaultFaceOptions=new FaceImageGetter();
		}
		defaultFaceOptions.setFaceType(faceType);
		if(faceType==FaceType.DefaultFace){
			defaultFaceOptions.setSize(25,25);
		}
		return defaultFaceOptions;
	}
	/**
	 * Works like getDefaultFace on its own cached instance, setting 27x27 only for DefaultGifFace.
	 * onCreate calls it without using the returned getter.
	 */
	private FaceImageGetter getDefaultGifFace(FaceType faceType){
		if(gifFaceOptions==null){
			gifFaceOptions=new FaceImageGetter();
		}
		gifFaceOptions.setFaceType(faceType);
		if(faceType==FaceType.DefaultGifFace){
			gifFaceOptions.setSize(27,27);;
		}
		return gifFaceOptions;
	}
}
