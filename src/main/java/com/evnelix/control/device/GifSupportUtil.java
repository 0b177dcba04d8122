/*
 * Picks out a few device models from Build fields, turns the result into a GIF support level, and
 * loads a HardwarePlatform implementation by reflection.
 */
package com.evnelix.control.device;

import android.os.Build;
import android.view.View;

import com.evnelix.control.init.AppConfig;

public final class GifSupportUtil {
  public interface HardwarePlatform {
    void SetHardwareCancel_View(View view);
  }

  static HardwareTag hardwareListener = null;

  public static int getModelCode()
  {
	if (Build.MODEL.equalsIgnoreCase("MI 2"))
      return 1;
    if (Build.MODEL.equalsIgnoreCase("MI 2A"))
      return 2;
    if (Build.MODEL.equalsIgnoreCase("MI 2S"))
      return 3;
    // Runs after the exact matches, so those three keep codes 1 to 3; any other model containing
    // MI 2 in any letter case, such as MI 2SC, gets 4.
    if (Build.MODEL.toUpperCase().indexOf("MI 2")>=0)
      return 4;
    if ((Build.PRODUCT.equalsIgnoreCase("m0zn") && Build.MODEL.equalsIgnoreCase("GTI9300")))
      return 5;

    return 0;
  }

  /**
   * GIF face support level: 0 on the models getModelCode singles out (animated faces shown as still
   * images there), else 1.
   */
  public static int getGifLevel() {
    return getModelCode() == 0 ? 1 : 0;
  }

  /**
   * Returns null when AppConfig.retryCount is under 11, or when loading, instantiating or casting
   * the class throws, since every Exception is caught.
   */
  public static HardwarePlatform createPlatform() {
    Class clsObject = null;
    try {
       if (AppConfig.retryCount >= 11) {
         clsObject = Class.forName("com.acp.phone.AppPlatform_11");
       }

      if (clsObject == null)
        return null;
      Object objPlatform = clsObject.newInstance();
      return (HardwarePlatform)objPlatform;
    }
    catch (Exception e) { }
    return null;
  }

  public static interface HardwareTag { }
}
