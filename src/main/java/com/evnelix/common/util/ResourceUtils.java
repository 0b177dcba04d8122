package com.evnelix.common.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evnelix.control.init.ApplicationBase;

/**
 * 资源获取工具类
 * 
 *
 */
public final class ResourceUtils extends DateFormats{

    /**
     * Retrieve a color value safely
     * 
     * <p>
     * Returns -1 if the color ID does not exist
     * </p>
     * 
     * @param ColorId
     * @return Color
     */
    public static int getColor2(final int ColorId) {
        return getColorSafe(ColorId);
    }

    /**
     * Retrieve a color value but manage the availability of the context
     * 
     * @param ColorId
     * @return int
     */
    private static int getColorSafe(final int ColorId) {
        // Returns -1 for id -1, no application, or a missing resource; -1 is also opaque white, so
        // it cannot be told apart from a real white.
        int result = -1;

        if ((ColorId != -1) && (ApplicationBase.instance!= null)) {
            try {
                result = ApplicationBase.instance.getResources().getColor(ColorId);

            } catch (Resources.NotFoundException e) {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Retrieve a formatted string from an Id
     * 
     * <p>
     * Returns an empty string if the string ID does not exist, or if the context is not
     * available.
     * </p>
     * 
     * @param verseId
     * @param text
     * @return String
     */
    public static String getFormattedString(final int verseId, final Object... text) {
        // A missing id formats the empty string, so the result is "" whatever the arguments are.
        return String.format(getString2(verseId), text);
    }

    /**
     * Retrieve a string from an Id
     * 
     * <p>
     * Returns an empty string if the string ID does not exist, or if the context is not
     * available.
     * </p>
     * 
     * @param StringID
     * @return String
     */
    public static String getString2(final int StringID) {
        String result = "";

        // An id of -1 is treated as "no string" and gives an empty result.
        if (StringID == -1) {
            result = "";
        } else if (ApplicationBase.instance != null) {
            try {
                result = ApplicationBase.instance.getResources().getString(StringID);
            } catch (Resources.NotFoundException e) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Retrieve a {@link Drawable}
     * 
     * <p>
     * Return null if the id does not exist
     * </p>
     * 
     * @param DrawableID
     * @return Drawable
     */
    public static Drawable getDrawable2(final int DrawableID) {
        Drawable result = null;

        if (DrawableID != -1 && ApplicationBase.instance != null) {
            try {
                result = ApplicationBase.instance.getResources().getDrawable(DrawableID);
            } catch (Resources.NotFoundException e) {
                result = null;
            }
        }

        return result;
    }

}
