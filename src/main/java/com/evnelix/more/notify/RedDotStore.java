package com.evnelix.more.notify;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.account.BroadcastSender;

public final class RedDotStore
{
  private SharePreferenceHelp preferences;

  public RedDotStore()
  {
    this.preferences = SharePreferenceHelp.getInstance(ApplicationBase.instance);
  }

  public final void markShareNew()
  {
    this.preferences.setBooleanValue("shareNew", true);
    BroadcastSender.sendShowMorePoint();
  }

  public static boolean isEarnMoneyTipDue()
  {
    long lastClickEarnMoneyTime = ConstellationUtils.safeParseLong(SharedPrefsHelper.getString("lastClickEarnMoneyTime", "0"));
    int delayDay = ConstellationUtils.safeParseInt(SharedPrefsHelper.getString("share_tips_interval", "0"));
    return (lastClickEarnMoneyTime == 0L) || ((lastClickEarnMoneyTime != 0L) && (System.currentTimeMillis() > lastClickEarnMoneyTime + 86400L * delayDay * 1000L));
  }

  public final boolean isVipNew()
  {
    return this.preferences.getBooleanValue("vipnew");
  }

  public final void markVipNew()
  {
    this.preferences.setBooleanValue("vipnew", true);
    BroadcastSender.sendShowMorePoint();
  }

  public final boolean isAboutNew()
  {
    return this.preferences.getBooleanValue("aboutNew");
  }

  public final void setAboutNew(boolean paramBoolean)
  {
    this.preferences.setBooleanValue("aboutNew", paramBoolean);
    BroadcastSender.sendShowMorePoint();
  }

  public final boolean isDailyTaskNew()
  {
    return this.preferences.getBooleanValue("dailyTaskNew");
  }

  public final void setDailyTaskNew(boolean paramBoolean)
  {
    this.preferences.setBooleanValue("dailyTaskNew", paramBoolean);
    BroadcastSender.sendShowMorePoint();
  }

  public final boolean isNewbieTaskNew()
  {
    return this.preferences.getBooleanValue("newbieTaskNew");
  }

  public final void setNewbieTaskNew(boolean paramBoolean)
  {
    this.preferences.setBooleanValue("newbieTaskNew", paramBoolean);
    BroadcastSender.sendShowMorePoint();
  }

  public final void markPointsMallNew()
  {
    this.preferences.setBooleanValue("newPointsMall", true);
    BroadcastSender.sendShowMorePoint();
  }

  public final String getNewPayInfo()
  {
    return this.preferences.getStringValue("newPayInfo");
  }

  public final void setNewPayInfo(String paramString)
  {
    this.preferences.setStringValue("newPayInfo", paramString);
    BroadcastSender.sendShowMorePoint();
  }

  public final void setUserInfoNew(boolean paramBoolean)
  {
    this.preferences.setBooleanValue("userInfoNew", paramBoolean);
    BroadcastSender.sendShowMorePoint();
  }

  public final boolean hasAnyNew()
  {
    return this.preferences.getBooleanValue("userInfoNew") || isAboutNew() || isEarnMoneyTipDue() || isDailyTaskNew() || isNewbieTaskNew() || this.preferences.getBooleanValue("newPointsMall") || !ConstellationUtils.isBlank(getNewPayInfo());
  }
}
