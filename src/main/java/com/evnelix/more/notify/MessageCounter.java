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
    Map<String, Integer> localObject = new HashMap<String, Integer>();
    String str = this.preferences.getStringValue("newMessageMap");
    if (!ConstellationUtils.isBlank(str))
    {
      localObject = this.gson.fromJson(str, new TypeToken<Map<String, Integer>>() {}.getType());
      if ((localObject != null) && (localObject.size() > 0))
      {
        if (localObject.containsKey(senderid))
        {
          Integer j = localObject.get(senderid);
          localObject.put(senderid, j.intValue() + 1);
        }
        else
        {
          localObject.put(senderid, 1);
        }
      }
      else
      {
        localObject.put(senderid, 1);
      }
    }
    else
    {
      localObject.put(senderid, 1);
    }
    if ((localObject != null) && (localObject.size() > 0))
      this.preferences.setStringValue("newMessageMap", this.gson.toJson(localObject));
    return localObject;
  }

  public final void clearMessageCounts()
  {
    this.preferences.setStringValue("newMessageMap", "");
  }
}
