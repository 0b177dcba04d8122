/*
 * Serializable province entry holding a name, its city list and a three-level flag, as stored in
 * Country's province list. Unlike Country, the name setter accepts null. The city list setter
 * ignores null, so the list starts non-null and stays non-null.
 */
package com.evnelix.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Province
  implements Serializable
{
  private static final long serialVersionUID = 3740032384407353656L;
  private boolean isThreeLevel = false;
  private String name = "";
  private ArrayList<String> cityArray = new ArrayList();

  public void setCityArray(ArrayList<String> cityArray)
  {
    if (cityArray != null)
    {
      this.cityArray = cityArray;
    }
  }

  public ArrayList<String> getCityArray()
  {
    return this.cityArray;
  }

  public void setProvince(String province)
  {
    this.name = province;
  }

  public String getProvince()
  {
    return this.name;
  }

  public void setThreeLevelEnable(boolean isEnable)
  {
    this.isThreeLevel = isEnable;
  }

  public boolean isThreeLevelEnable()
  {
    return this.isThreeLevel;
  }
}
