/*
 * Serializable holder for a location: country, province and city names, lists of cities and
 * provinces, and a three-level flag. Every setter that takes an object ignores null, so the
 * strings start empty and never become null, and the lists start empty. The list setters keep the
 * caller's list itself, and the getters return it, so later changes on either side show on both.
 */
package com.evnelix.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Country
  implements Serializable
{
  /**
   * Serialization checks this id, so changing it makes previously serialized Country objects fail
   * to deserialize.
   */
  private static final long serialVersionUID = 8595626397780993387L;
  private boolean isThreeLevel = false;
  private String country = "";
  private String province = "";
  private String city = "";
  private ArrayList<String> cityArray = new ArrayList();
  private ArrayList<Province> provinceArray = new ArrayList();

  public void setCountry(String country)
  {
    if (country != null)
    {
      this.country = country;
    }
  }

  public String getCountry()
  {
    return this.country;
  }

  public void setProvince(String province)
  {
    if (province != null)
    {
      this.province = province;
    }
  }

  public String getProvince()
  {
    return this.province;
  }

  public void setCity(String city)
  {
    if (city != null)
    {
      this.city = city;
    }
  }

  public String getCity()
  {
    return this.city;
  }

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

  public void setProvinceArray(ArrayList<Province> provinceArray)
  {
    if (provinceArray != null)
    {
      this.provinceArray = provinceArray;
    }
  }

  public ArrayList<Province> getProvinceArray()
  {
    return this.provinceArray;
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
