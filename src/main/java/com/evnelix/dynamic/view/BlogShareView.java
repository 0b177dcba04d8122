/*
 * Slides up a panel of share targets and hands one piece of share content to WeChat, QQ, Qzone,
 * Weibo or an on-screen QR code. onCreate resolves that content as a ShareEntity. It comes from
 * the "blogEntity" extra or, failing that, from the saved "share_conf" template filled with the
 * user's nickname, avatar and id. Every click handler then reads that same shareEntity. The Weibo
 * path loads a stored token and starts SSO when it is missing or fails its check. AuthListener
 * then saves the new token and calls shareToSina again, which relies on onActivityResult
 * forwarding results to mSsoLoginActivityHandler.
 */
package com.evnelix.dynamic.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ImageSaveUtil;
import com.evnelix.common.util.QrCodeUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.common.AppConstants;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.weibo.WeiboTokenStore;
import com.evnelix.user.model.UserInfo;

import java.util.List;

/**
 * Implements the callback whose a(baseResp) override at the end of the class reports a
 * "sina_weibo" share when the response status is 0.
 */
public class BlogShareView extends Activity implements e.a_2 {

	/**
	 * The qq, sina and qrcode rows are set visible in onCreate only when the "fromPrivateVideo"
	 * extra is true.
	 */
	TextView weixinFriendTv, weixinTv, qqTv, qqZoneTv, sinaTv, qrcodeTv;
	RelativeLayout cancelLayout;
	/**
	 * Assigned only when no "blogEntity" extra was passed, and read only by the template loop in
	 * onCreate.
	 */
	List<ShareEntity> shareEntities;
	LinearLayout showLayout;
	RelativeLayout baseLayout;

	/**
	 * Built once in onCreate and handed to the SSO handler when shareToSina has no usable token.
	 */
	private com.sina.weibo.sdk.a.a_2 mAuthInfo;

	/** 微博分享接口实例 **/
	f weiboShareApi;

	/**
	 * Set from WeiboTokenStore in shareToSina or from the auth result bundle in AuthListener.
	 */
	private b_2 accessToken;

	/**
	 * Every share handler dereferences this, so it is expected to be non-null once onCreate has
	 * run; it stays null when there is neither an extra nor a saved template.
	 */
	ShareEntity shareEntity = null;

	UserInfo userInfo = null;
	private boolean fromPrivateVideo = false;

	private RelativeLayout qrCodeBox;
	private ImageView qrCodeImageView;
	private ImageView qrCodeCloseImage;
	private Button qrCodeSaveButton;
	/**
	 * Holds the last code built by the qrcode click; the save button does nothing while it is
	 * null.
	 */
	private Bitmap qrCodeBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_share);
		qrcodeTv = (TextView) findViewById(R.id.tv_qrcode);
		showLayout = (LinearLayout) findViewById(R.id.layout_showView);
		baseLayout = (RelativeLayout) findViewById(R.id.laylout_baseview);
		// A tap on the background area plays the closing animation and finishes; finish() below
		// starts the same animation again.
		baseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(
						BlogShareView.this, R.anim.activity_up_to_down);
				showLayout.startAnimation(animation);
				animation.setFillAfter(true);
				finish();
			}
		});
		weixinFriendTv = (TextView) findViewById(R.id.tv_weixin_friend);
		weixinTv = (TextView) findViewById(R.id.tv_weixin);
		qqTv = (TextView) findViewById(R.id.tv_qq);
		qqZoneTv = (TextView) findViewById(R.id.tv_qq_zone);
		sinaTv = (TextView) findViewById(R.id.tv_sina);
		cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);

		cancelLayout.setOnClickListener(clickListener);
		weixinFriendTv.setOnClickListener(clickListener);
		weixinTv.setOnClickListener(clickListener);
		qqTv.setOnClickListener(clickListener);
		qqZoneTv.setOnClickListener(clickListener);
		sinaTv.setOnClickListener(clickListener);
		qrcodeTv.setOnClickListener(clickListener);

		// The caller's content takes priority; the saved template and user info are used only when
		// this extra is absent.
		shareEntity = (ShareEntity) getIntent()
				.getSerializableExtra("blogEntity");

		if (shareEntity == null) {
			userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
			shareEntities = ShareManager.getShareEntities();

			 // A blank "share_conf" leaves shareEntity null, and the loop below then applies
			 // nothing.
			 Gson gson = new Gson();
			 String json = SharedPrefsHelper.getString("share_conf", "");
			 if (!ConstellationUtils.isBlank(json)) {
				 // Parses the saved template into a new ShareEntity that the loop below
				 // personalises in place.
				 shareEntity =gson.fromJson(json, ShareEntity.class);
			 }
			
			// Only entries of type "weixin" change the template, and each one changes the same
			// object. A title "{nickname} shares" with nickname "Ann" becomes "Ann shares", and a
			// url ending in "/u/" with userid "42" ends in "/u/42". A second weixin entry would
			// append the id again.
			for (int index = 0; index < shareEntities.size(); index++) {
				ShareEntity s = shareEntities.get(index);
				// All three must be present; with no "userInfo" extra the template is used
				// unchanged.
				if (s != null && shareEntity != null && userInfo != null) {
					if (s.getType().equals("weixin")) {
						shareEntity.setAppid(s.getAppid());
						String title = shareEntity.getTitle().replace(
								"{nickname}", userInfo.getNickname());
						shareEntity.setTitle(title);
						shareEntity.setImgurl(userInfo.getAvatar());
						shareEntity.setUrl(shareEntity.getUrl()
								+ userInfo.getUserid());
					}					
				}
			}
		}

		// 微博授权信息
		mAuthInfo = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY",
				"http://share.example/redirect.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		if (savedInstanceState != null) {
			// 处理微博客户端返回的数据
			if(null != weiboShareApi){
				weiboShareApi.a(this.getIntent(),this);
			}		
		}

		// setFillAfter keeps the panel at the animation's end position instead of snapping back.
		Animation animation = AnimationUtils.loadAnimation(BlogShareView.this,
				R.anim.activity_down_to_up);
		showLayout.startAnimation(animation);
		animation.setFillAfter(true);

		qrCodeCloseImage = (ImageView) this
				.findViewById(R.id.qrCodeImage_close);
		qrCodeBox = (RelativeLayout) this.findViewById(R.id.qrCodeBox);
		qrCodeImageView = (ImageView) this.findViewById(R.id.qrCodeImage);
		qrCodeSaveButton = (Button) this.findViewById(R.id.qrCodeImage_btn);
		qrCodeSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (qrCodeBitmap != null) {
					ImageSaveUtil.saveImage(BlogShareView.this,
							qrCodeBitmap, "qrCodeImage");
				}
			}
		});

		qrCodeCloseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				qrCodeBox.setVisibility(View.GONE);
			}
		});

		// Defaults to false, so without this extra the qq, sina and qrcode rows keep whatever
		// visibility the layout gives them.
		fromPrivateVideo = getIntent().getBooleanExtra("fromPrivateVideo",
				false);
		if (fromPrivateVideo) {
			qqTv.setVisibility(View.VISIBLE);
			sinaTv.setVisibility(View.VISIBLE);
			qrcodeTv.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void finish() {		
		// The closing animation is started after super.finish(), so every path that calls finish()
		// gets it without starting it itself.
		super.finish();
		
		Animation animation = AnimationUtils.loadAnimation(BlogShareView.this,
				R.anim.activity_up_to_down);
		showLayout.startAnimation(animation);
		animation.setFillAfter(true);
	}

	/**
	 * Created only in shareToSina's no-token branch; onActivityResult forwards results to it while
	 * it is non-null.
	 */
	private com.sina.weibo.sdk.a.a.a_2 mSsoLoginActivityHandler;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_weixin_friend: {
				// A blank title or body falls back to the fixed defaults here; the body default is
				// an empty string. The panel closes right after the hand-off.
				String url = shareEntity.getUrl();
				String title = "如此之快你敢试吗？";
				if (!ConstellationUtils.isBlank(shareEntity.getTitle())) {
					title = shareEntity.getTitle();
				}
				String content = "";
				if (!ConstellationUtils.isBlank(shareEntity.getBody())) {
					content = shareEntity.getBody();
				}
				String appId = AppConstants.wxAppId;
				if (!ConstellationUtils.isBlank(shareEntity.getAppid())) {
					appId = shareEntity.getAppid();
				}

				ShareManager.shareToPlugWithLog(BlogShareView.this, url,
						title, content, shareEntity.getImgurl());
				finish();

				break;
			}
			case R.id.tv_weixin: {
				String url = shareEntity.getUrl();
				String title = "如此之快你敢试吗？";
				if (!ConstellationUtils.isBlank(shareEntity.getTitle())) {
					title = shareEntity.getTitle();
				}
				// Unlike the friend share, a blank body is replaced with fixed promotional text
				// rather than left empty.
				String content = "最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！";
				if (!ConstellationUtils.isBlank(shareEntity.getBody())) {
					content = shareEntity.getBody();
				}
				String appId = AppConstants.wxAppId;
				if (!ConstellationUtils.isBlank(shareEntity.getAppid())) {
					appId = shareEntity.getAppid();
				}

				ShareManager.shareToPlugFeed(BlogShareView.this, url,
						title, content, shareEntity.getImgurl());
				finish();
				break;
			}
			case R.id.tv_qq:
				// A blank url skips the share, and the panel stays open because neither QQ case
				// calls finish().
				if (!ConstellationUtils.isBlank(shareEntity.getUrl())) {
					ShareManager.shareToQQ2(BlogShareView.this,
							shareEntity.getUrl(), shareEntity.getImgurl(),
							shareEntity.getTitle(), shareEntity.getBody());
				}

				break;
			case R.id.tv_qq_zone:
				if (!ConstellationUtils.isBlank(shareEntity.getUrl())) {
					ShareManager.shareToQzone2(BlogShareView.this,
							shareEntity.getUrl(), shareEntity.getImgurl(),
							shareEntity.getTitle(), shareEntity.getBody());
				}

				break;
			case R.id.tv_qrcode:
				// The code encodes only the url; if no bitmap comes back the box stays hidden and
				// the previous bitmap is replaced with null.
				qrCodeBitmap = QrCodeUtils.createQrCode(shareEntity.getUrl());
				if(null != qrCodeBitmap){
					qrCodeBox.setVisibility(View.VISIBLE);
					qrCodeImageView.setImageBitmap(qrCodeBitmap);
				}	
				break;
			case R.id.tv_sina:
				shareToSina();

				break;
			case R.id.layout_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoLoginActivityHandler != null) {
			// Passes the SSO result on so that AuthListener can receive the token.
			mSsoLoginActivityHandler.a(requestCode, resultCode, data);
		}
	}

	public final void shareToSina() {
		// A new API object is created on each call. When its a() returns false, the "weibo" help
		// screen opens instead of sharing.
		weiboShareApi = l.a(this,
				"YOUR_WEIBO_APP_KEY");
		if (!weiboShareApi.a()) {
			ActivityLauncher.openSetHelp(BlogShareView.this, "weibo", null,
					null);
		} else {
			accessToken = WeiboTokenStore.loadToken(this);

			// A null token, or one whose a() returns false, sends the flow to SSO; AuthListener
			// later calls this method again.
			if (accessToken != null && accessToken.a()) {

				weiboShareApi.b();

				String content = shareEntity.getBody();
				// A blank body is replaced by fixed text with no link. Otherwise the url is
				// appended with no separator, so body "Try it " and url "x" give "Try it x".
				if (ConstellationUtils.isBlank(content)) {
					content = "[花心][花心]快快快~从未见过的即时语音社交APP-聊吧，点击传送门，感受不一样的超快感[阴险]>>";
				} else {
					content += shareEntity.getUrl();
				}

				final com.sina.weibo.sdk.api.a_2 message = new com.sina.weibo.sdk.api.a_2();

				// 设置文本对象
				TextObject object = new TextObject();
				object.text = content;
				message.a = object;

				String imgUrl = shareEntity.getImgurl();

				// 设置图片对象
				final ImageObject fImageObject = new ImageObject();
				// Every phase shows the same placeholder icon, and the image is cached in memory
				// and on disk without scaling.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.NONE)
						.showImageOnLoading(R.drawable.obdario_icon)
						.showImageForEmptyUri(R.drawable.obdario_icon)
						.showImageOnFail(R.drawable.obdario_icon).build();

				// This ImageView exists only as a loader target and is never shown. The request
				// is sent once loading has finished, with the image only if it loaded.
				ImageView playView = new ImageView(BlogShareView.this);
				ImageLoader.getInstance().displayImage(imgUrl, playView,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								// This fills the ImageObject and attaches it to the message.
								fImageObject.setImageObject(loadedImage);
								message.b = fImageObject;
								sendWeiboRequest(message);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// message.b is never set on this path, so the message carries text
								// only.
								sendWeiboRequest(message);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								sendWeiboRequest(message);
							}
						});

			} else {
				// 未授权时先发起 SSO 授权
				mSsoLoginActivityHandler = new com.sina.weibo.sdk.a.a.a_2(this,
						mAuthInfo);
				mSsoLoginActivityHandler
						.a(new AuthListener());
			}
		}

	}

	/**
	 * Reached only from the image-loader callbacks, after shareToSina has assigned weiboShareApi.
	 */
	private void sendWeiboRequest(com.sina.weibo.sdk.api.a_2 message) {
		h req = new h();
		// 用transaction唯一标识一个请求
		req.a = String.valueOf(System.currentTimeMillis());
		req.b = message;
		// 发送请求消息到微博，唤起微博分享界面
		weiboShareApi.a(this, req);
	}

	/**
	 * When the token built from the result bundle passes a(), it is saved, the thread waits 500 ms
	 * and shareToSina runs again, reloading the token from WeiboTokenStore. A token that fails a()
	 * ends the flow with no message.
	 */
	final class AuthListener implements com.sina.weibo.sdk.a.c_2 {

		@Override
		public void a(Bundle values) {

			accessToken = b_2.a(values);
			if (accessToken.a()) {
				// 保存授权信息
				WeiboTokenStore.saveToken(BlogShareView.this, accessToken);
				try {
					// The 500 ms pause runs on whatever thread delivers this callback before the
					// retry.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				shareToSina();
			}
		}

	}

	@Override
	public final void a(com.sina.weibo.sdk.api.share.c_2 baseResp) {
		// Only status 0 reports the share; every other value is ignored.
		switch (baseResp.b){
			case 0:
				com.evnelix.more.notify.ShareManager.reportShare("sina_weibo");				
				break;			
			default:			
				break;	
		}
		
	}

}
