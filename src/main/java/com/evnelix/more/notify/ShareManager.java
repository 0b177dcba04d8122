package com.evnelix.more.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.util.AppInstaller;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.base.BaseEntity;
import com.evnelix.more.entity.ShareEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareManager
{
  public static int shareCount = 0;
  static com.sina.weibo.sdk.a.a_2 weiboAuth = null;

  public static void shareToPlugChat(Context paramContext, final String url, final String title, final String body, final String ico)
  {
    if (!AppInstaller.isAppInstalled("com.liaoba.liaobaplug"))
    {
      Toast.makeText(paramContext, "分享前,请安装聊吧辅助插件", 1).show();
      AppInstaller.installApk(StoragePaths.tempDir + "/plug.apk", ApplicationBase.instance);
      return;
    }
    ApplicationBase.instance.openPlugApp();
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        Intent localIntent = new Intent("com.liaoba.shareFromLiaobaPlug");
        localIntent.putExtra("url", url);
        localIntent.putExtra("title", title);
        localIntent.putExtra("body", body);
        localIntent.putExtra("type", 2);
        localIntent.putExtra("ico", ico);
        ApplicationBase.instance.sendBroadcast(localIntent);
      }
    }
    , 1000L);
  }

  public static void shareToPlugMoments(Context paramContext, final String url, final String title, final String body, final String ico)
  {
    if (!AppInstaller.isAppInstalled("com.liaoba.liaobaplug"))
    {
      Toast.makeText(paramContext, "分享前,请安装聊吧辅助插件", 1).show();
      AppInstaller.installApk(StoragePaths.tempDir + "/plug.apk", ApplicationBase.instance);
      return;
    }
    ApplicationBase.instance.openPlugApp();
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        Intent localIntent = new Intent("com.liaoba.shareFromLiaobaPlug");
        localIntent.putExtra("url", url);
        localIntent.putExtra("title", title);
        localIntent.putExtra("body", body);
        localIntent.putExtra("type", 1);
        localIntent.putExtra("ico", ico);
        ApplicationBase.instance.sendBroadcast(localIntent);
      }
    }
    , 1000L);
  }

  public static void shareToPlugWithLog(Context paramContext, final String url, final String title, final String body, final String ico)
  {
    if (!AppInstaller.isAppInstalled("com.liaoba.liaobaplug"))
    {
      Toast.makeText(paramContext, "分享前,请安装聊吧辅助插件", 1).show();
      AppInstaller.installApk(StoragePaths.tempDir + "/plug.apk", ApplicationBase.instance);
      return;
    }
    ApplicationBase.instance.openPlugApp();
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        Intent localIntent = new Intent("com.liaoba.shareFromLiaobaPlug");
        localIntent.putExtra("url", url);
        localIntent.putExtra("title", title);
        localIntent.putExtra("body", body);
        localIntent.putExtra("type", 1);
        localIntent.putExtra("ico", ico);
        AppLogs.logWarnWithTag("devuser", url);
        AppLogs.logWarnWithTag("devuser", title);
        AppLogs.logWarnWithTag("devuser", body);
        ApplicationBase.instance.sendBroadcast(localIntent);
      }
    }
    , 1000L);
  }

  public static void shareToPlugFeed(Context paramContext, final String url, final String title, final String body, final String ico)
  {
    if (!AppInstaller.isAppInstalled("com.liaoba.liaobaplug"))
    {
      Toast.makeText(paramContext, "分享前,请安装聊吧辅助插件", 1).show();
      AppInstaller.installApk(StoragePaths.tempDir + "/plug.apk", ApplicationBase.instance);
      return;
    }
    ApplicationBase.instance.openPlugApp();
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        Intent localIntent = new Intent("com.liaoba.shareFromLiaobaPlug");
        localIntent.putExtra("url", url);
        localIntent.putExtra("title", title);
        localIntent.putExtra("body", body);
        localIntent.putExtra("type", 2);
        localIntent.putExtra("ico", ico);
        ApplicationBase.instance.sendBroadcast(localIntent);
      }
    }
    , 1000L);
  }

  public static boolean fetchShareInfo()
  {
    HttpHelper.HttpResult localHttpResult = ServerApi.shareApiRequest();
    if ((localHttpResult.success) && (localHttpResult.statusCode == 200))
    {
      String str = localHttpResult.content;
      AppLogs.logWarn("shareInfo:" + str);
      Gson localGson = new Gson();
      if (!ConstellationUtils.isBlank(str))
      {
        try
        {
          if (localGson.fromJson(str, BaseEntity.class).getErrno() == 0)
          {
            SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("shareInfo", str);
            return true;
          }
        }
        catch (JsonSyntaxException localJsonSyntaxException)
        {
          localJsonSyntaxException.printStackTrace();
          return false;
        }
      }
    }
    return false;
  }

  public static String[] getShareRewardInfo()
  {
    String[] arrayOfString = new String[2];
    String str1 = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("shareInfo", "");
    if (!ConstellationUtils.isBlank(str1))
    {
      JSONObject localJSONObject1 = JsonUtils.parseJsonObject(str1);
      if ((localJSONObject1 != null) && (localJSONObject1.has("errno")))
      {
        try
        {
          if ((localJSONObject1.getInt("errno") == 0) && (localJSONObject1.has("config")))
          {
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("config");
            if ((localJSONObject2 != null) && (localJSONObject2.has("share_reward")))
            {
              JSONObject localJSONObject3 = localJSONObject2.getJSONObject("share_reward");
              if ((localJSONObject3 != null) && (localJSONObject3.has("content")))
                arrayOfString[0] = localJSONObject3.getString("title");
              arrayOfString[1] = localJSONObject3.getString("content");
              return arrayOfString;
            }
          }
        }
        catch (JSONException localJSONException)
        {
          AppLogs.logException(localJSONException);
        }
      }
    }
    return null;
  }

  public static String[] getRegisterRewardInfo()
  {
    String[] arrayOfString = new String[2];
    String str1 = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("shareInfo", "");
    if (!ConstellationUtils.isBlank(str1))
    {
      JSONObject localJSONObject1 = JsonUtils.parseJsonObject(str1);
      if ((localJSONObject1 != null) && (localJSONObject1.has("errno")))
      {
        try
        {
          if ((localJSONObject1.getInt("errno") == 0) && (localJSONObject1.has("config")))
          {
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("config");
            if ((localJSONObject2 != null) && (localJSONObject2.has("register_reward")))
            {
              JSONObject localJSONObject3 = localJSONObject2.getJSONObject("register_reward");
              if ((localJSONObject3 != null) && (localJSONObject3.has("content")))
              {
                String str2 = localJSONObject3.getString("content");
                arrayOfString[0] = localJSONObject3.getString("title");
                arrayOfString[1] = str2;
                return arrayOfString;
              }
            }
          }
        }
        catch (JSONException localJSONException)
        {
          AppLogs.logException(localJSONException);
        }
      }
    }
    return null;
  }

  public static String getInviteUrl()
  {
    String str = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("shareInfo", "");
    if (!ConstellationUtils.isBlank(str))
    {
      JSONObject localJSONObject1 = JsonUtils.parseJsonObject(str);
      if ((localJSONObject1 != null) && (localJSONObject1.has("errno")))
      {
        try
        {
          if ((localJSONObject1.getInt("errno") == 0) && (localJSONObject1.has("config")))
          {
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("config");
            if ((localJSONObject2 != null) && (localJSONObject2.has("invite_url")))
            {
              JSONObject localJSONObject3 = localJSONObject2.getJSONObject("invite_url");
              if ((localJSONObject3 != null) && (localJSONObject3.has("content")))
                return localJSONObject3.getString("content");
            }
          }
        }
        catch (JSONException localJSONException)
        {
          AppLogs.logException(localJSONException);
        }
      }
    }
    return "";
  }

  public static List<ShareEntity> getShareEntities()
  {
    List<ShareEntity> shareEntities = new ArrayList<ShareEntity>();
    String str = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("shareInfo", "");
    if (!ConstellationUtils.isBlank(str))
    {
      AppLogs.logWarnWithTag("devuser", "shareInfo:" + str);
      JSONObject localJSONObject = JsonUtils.parseJsonObject(str);
      if ((localJSONObject != null) && (localJSONObject.has("errno")))
      {
        int i = -1;
        try
        {
          i = localJSONObject.getInt("errno");
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
        if (i != 0)
          return shareEntities;
      }
      Gson localGson = new Gson();
      try
      {
        if (localJSONObject.has("data"))
        {
          JSONArray localJSONArray = localJSONObject.getJSONArray("data");
          shareEntities = localGson.fromJson(localJSONArray.toString(), new TypeToken<List<ShareEntity>>() {}.getType());
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return shareEntities;
  }

  public static void shareToQQ2(Context context, String url, String ico, String title, String body)
  {
    Bundle paramBundle = new Bundle();
    paramBundle.putString("targetUrl", url);
    String str1;
    if (ConstellationUtils.isBlank(title))
      str1 = "如此之快你敢试吗？";
    else
      str1 = title;
    paramBundle.putString("title", str1);
    paramBundle.putString("imageUrl", ico);
    String str2;
    if (ConstellationUtils.isBlank(body))
      str2 = "最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！";
    else
      str2 = body;
    paramBundle.putString("summary", str2);
    paramBundle.putString("appName", "聊吧");
    Tencent.createInstance(AppConstants.qqAppId, context).shareToQQ((Activity)context, paramBundle, new IUiListener()
    {
      @Override
      public final void onError(UiError paramAnonymousUiError)
      {
      }

      @Override
      public final void onCancel()
      {
      }

      @Override
      public final void onComplete(Object paramAnonymousObject)
      {
        ShareManager.reportShare("qq_friend");
      }
    });
  }

  public static void shareToQzone2(Context context, String url, String ico, String title, String body)
  {
    Bundle localBundle = new Bundle();
    localBundle.putInt("req_type", 1);
    String str1;
    if (ConstellationUtils.isBlank(title))
      str1 = "如此之快你敢试吗？";
    else
      str1 = title;
    localBundle.putString("title", str1);
    String str2;
    if (ConstellationUtils.isBlank(body))
      str2 = "最真实、最即时的语音社区APP-聊吧，我都被它惊呆了！";
    else
      str2 = body;
    localBundle.putString("summary", str2);
    localBundle.putString("targetUrl", url);
    ArrayList<String> localArrayList = new ArrayList<String>();
    localArrayList.add(ico);
    localBundle.putStringArrayList("imageUrl", localArrayList);
    localBundle.putString("appName", context.getString(R.string.app_name));
    Tencent.createInstance(AppConstants.qqAppId, context).shareToQzone((Activity)context, localBundle, new IUiListener()
    {
      @Override
      public final void onError(UiError paramAnonymousUiError)
      {
      }

      @Override
      public final void onCancel()
      {
      }

      @Override
      public final void onComplete(Object paramAnonymousObject)
      {
        ShareManager.reportShare("qzone");
      }
    });
  }

  public static void reportShare(final String type)
  {
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        ServerApi.shareLog(type);
      }
    }).start();
  }

  public static com.sina.weibo.sdk.a.a_2 getWeiboAuth(Context paramContext)
  {
    if (weiboAuth == null)
      weiboAuth = new com.sina.weibo.sdk.a.a_2(paramContext, "YOUR_WEIBO_APP_KEY", "http://share.example/redirect.php", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    return weiboAuth;
  }
}
