package com.evnelix.more.notify;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;

import java.util.HashMap;
import java.util.Map;

public final class MessageCounter
{
  SharePreferenceHelp preferences = SharePreferenceHelp.getInstance(ApplicationBase.instance);
  Gson gson = new Gson();

  public static int sumMessageCounts(Map<String, Integer> paramMap)
  {
    int i = 0;
    for (Map.Entry<String, Integer> entry : paramMap.entrySet())
      i += entry.getValue().intValue();
    return i;
  }

  public final Map<String, Integer> incrementMessageCount(String senderid)
  {
    Map<String, Integer> counts = new HashMap<String, Integer>();
    String str = this.preferences.getStringValue("newMessageMap");
    if (!ConstellationUtils.isBlank(str))
    {
      counts = this.gson.fromJson(str, new TypeToken<Map<String, Integer>>() {}.getType());
      if ((counts != null) && (counts.size() > 0))
      {
        if (counts.containsKey(senderid))
        {
          Integer j = counts.get(senderid);
          counts.put(senderid, j.intValue() + 1);
        }
        else
        {
          counts.put(senderid, 1);
        }
      }
      else
      {
        counts.put(senderid, 1);
      }
    }
    else
    {
      counts.put(senderid, 1);
    }
    if ((counts != null) && (counts.size() > 0))
      this.preferences.setStringValue("newMessageMap", this.gson.toJson(counts));
    return counts;
  }

  public final void clearMessageCounts()
  {
    this.preferences.setStringValue("newMessageMap", "");
  }
}
