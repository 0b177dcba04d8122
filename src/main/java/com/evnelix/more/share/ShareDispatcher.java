package com.evnelix.more.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.common.AppConstants;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.notify.ShareManager;

public final class ShareDispatcher
{
  public static void shareLoadedImageViaPlug(final ShareEntity shareEntity)
  {
    DisplayImageOptions builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).showImageOnLoading(R.drawable.obdario_icon).showImageForEmptyUri(R.drawable.obdario_icon).showImageOnFail(R.drawable.obdario_icon).build();
    final ImageView shareImg = new ImageView(ApplicationBase.instance);
    ImageLoader.getInstance().displayImage(shareEntity.getImgurl(), shareImg, builder, new SimpleImageLoadingListener()
    {
      @Override
      public final void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap)
      {
        ApplicationBase localApplicationBase = ApplicationBase.instance;
        ((BitmapDrawable)shareImg.getDrawable()).getBitmap();
        String str1 = shareEntity.getUrl();
        String str2;
        if (ConstellationUtils.isBlank(shareEntity.getTitle()))
          str2 = "如此之快你敢试吗？";
        else
          str2 = shareEntity.getTitle();
        if (!ConstellationUtils.isBlank(shareEntity.getTitle()))
          shareEntity.getTitle();
        String str3;
        if (ConstellationUtils.isBlank(shareEntity.getBody()))
          str3 = "最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！";
        else
          str3 = shareEntity.getBody();
        if (!ConstellationUtils.isBlank(shareEntity.getBody()))
          shareEntity.getBody();
        if (ConstellationUtils.isBlank(shareEntity.getAppid()))
        {
          String str4 = AppConstants.defaultShareAppId;
        }
        else
          shareEntity.getAppid();
        ShareManager.shareToPlugChat(localApplicationBase, str1, str2, str3, shareEntity.getImgurl());
      }

      @Override
      public final void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousFailReason)
      {
        ApplicationBase localApplicationBase = ApplicationBase.instance;
        ((BitmapDrawable)shareImg.getDrawable()).getBitmap();
        String str1 = shareEntity.getUrl();
        String str2;
        if (ConstellationUtils.isBlank(shareEntity.getTitle()))
          str2 = "如此之快你敢试吗？";
        else
          str2 = shareEntity.getTitle();
        if (!ConstellationUtils.isBlank(shareEntity.getTitle()))
          shareEntity.getTitle();
        String str3;
        if (ConstellationUtils.isBlank(shareEntity.getBody()))
          str3 = "最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！";
        else
          str3 = shareEntity.getBody();
        if (!ConstellationUtils.isBlank(shareEntity.getBody()))
          shareEntity.getBody();
        if (ConstellationUtils.isBlank(shareEntity.getAppid()))
        {
          String str4 = AppConstants.defaultShareAppId;
        }
        else
          shareEntity.getAppid();
        ShareManager.shareToPlugChat(localApplicationBase, str1, str2, str3, "");
      }
    });
  }

  public final void shareImageViaPlug(final ShareEntity shareEntity, final Context context)
  {
    DisplayImageOptions builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).showImageOnLoading(R.drawable.obdario_icon).showImageForEmptyUri(R.drawable.obdario_icon).showImageOnFail(R.drawable.obdario_icon).build();
    final ImageView localImageView = new ImageView(context);
    ImageLoader.getInstance().displayImage(shareEntity.getImgurl(), localImageView, builder, new SimpleImageLoadingListener()
    {
      @Override
      public final void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap)
      {
        ApplicationBase localApplicationBase = ApplicationBase.instance;
        String str1 = shareEntity.getUrl();
        String str2;
        if (ConstellationUtils.isBlank(shareEntity.getTitle()))
          str2 = "如此之快你敢试吗？";
        else
          str2 = shareEntity.getTitle();
        if (!ConstellationUtils.isBlank(shareEntity.getTitle()))
          shareEntity.getTitle();
        String str3;
        if (ConstellationUtils.isBlank(shareEntity.getBody()))
          str3 = "";
        else
          str3 = shareEntity.getBody();
        if (!ConstellationUtils.isBlank(shareEntity.getBody()))
          shareEntity.getBody();
        if (ConstellationUtils.isBlank(shareEntity.getAppid()))
        {
          String str4 = AppConstants.defaultShareAppId;
        }
        else
          shareEntity.getAppid();
        ShareManager.shareToPlugMoments(localApplicationBase, str1, str2, str3, shareEntity.getImgurl());
      }

      @Override
      public final void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousFailReason)
      {
        ApplicationBase localApplicationBase = ApplicationBase.instance;
        ((BitmapDrawable)localImageView.getDrawable()).getBitmap();
        String str1 = shareEntity.getUrl();
        String str2;
        if (ConstellationUtils.isBlank(shareEntity.getTitle()))
          str2 = "如此之快你敢试吗？";
        else
          str2 = shareEntity.getTitle();
        if (!ConstellationUtils.isBlank(shareEntity.getTitle()))
          shareEntity.getTitle();
        String str3;
        if (ConstellationUtils.isBlank(shareEntity.getBody()))
          str3 = "";
        else
          str3 = shareEntity.getBody();
        if (!ConstellationUtils.isBlank(shareEntity.getBody()))
          shareEntity.getBody();
        if (ConstellationUtils.isBlank(shareEntity.getAppid()))
        {
          String str4 = AppConstants.defaultShareAppId;
        }
        else
          shareEntity.getAppid();
        ShareManager.shareToPlugMoments(localApplicationBase, str1, str2, str3, "");
      }
    });
  }

  public static void shareToQzone(ShareEntity shareEntity, Context context)
  {
    if (!ConstellationUtils.isBlank(shareEntity.getUrl()))
      ShareManager.shareToQzone2(context, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
  }

  public static void shareToQQ(ShareEntity shareEntity, Context context)
  {
    if (!ConstellationUtils.isBlank(shareEntity.getUrl()))
      ShareManager.shareToQQ2(context, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
  }

  public static void shareBySms(String paramString, Context paramContext)
  {
    Intent localIntent = new Intent("android.intent.action.VIEW");
    localIntent.putExtra("address", "");
    localIntent.putExtra("sms_body", paramString);
    localIntent.setType("vnd.android-dir/mms-sms");
    paramContext.startActivity(localIntent);
    ShareManager.reportShare("sms");
  }
}
