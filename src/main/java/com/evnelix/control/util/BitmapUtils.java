/*
 * Decodes image files into bitmaps, shrinks them toward a target Size and recycles bitmaps that
 * are no longer needed. decodeSampledBitmap first reads only the file's bounds and picks a sample
 * size from them. It then decodes, and passes any result still larger than the target to
 * scaleBitmap, which recycles its input. An out-of-memory failure gets one retry after a
 * garbage-collection request, and other failures are logged and give a null result.
 */
package com.evnelix.control.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.evnelix.control.tools.AppLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class BitmapUtils {
    /**
     * Returns null when decoding fails or when the target side used for the ratio is zero, because
     * maxvalue then becomes 0 and the division throws, which the outer catch turns into null.
     */
    public static Bitmap decodeSampledBitmap(Size imageSize,
            String ImageFilePath) {
        Bitmap bit = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.outWidth = imageSize.width;
            // The bounds-only decode below fills outWidth and outHeight from the file, and the
            // sample size worked out from them is passed to the full decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ImageFilePath, opts);
            int bit_w = opts.outWidth;
            int bit_h = opts.outHeight;
            int insamplesize = 1;

            // An exact size match decodes at full resolution.
            if (bit_w == imageSize.width && bit_h == imageSize.height) {
                insamplesize = 1;
            } else {
                int maxvalue = 0;
                // The ratio comes from the longer side, and maxvalue is that side scaled to the
                // target, so the sample size is about source over target: a 4000x3000 file and a
                // 1000x500 target give scancel 0.25, maxvalue 1000 and insamplesize 4.
                if (bit_w > bit_h) {
                    float scancel = (float) imageSize.width / (float) bit_w;
                    maxvalue = (int) (scancel * bit_w);
                    insamplesize = opts.outWidth / maxvalue;
                } else {
                    float scancel = (float) imageSize.height / (float) bit_h;
                    maxvalue = (int) (scancel * bit_h);
                    insamplesize = opts.outHeight / maxvalue;
                }

                // Zero means the source is smaller than the target on that side, so the file
                // decodes at full size. A sample size above 1 grows by one if either side would
                // still exceed the target: in the example above, 500*4 = 2000 is below 3000, so it
                // becomes 5.
                if (insamplesize <= 0) {
                    insamplesize = 1;
                } else if (insamplesize != 1) {
                    if (imageSize.width * insamplesize < bit_w
                            || imageSize.height * insamplesize < bit_h) {
                        insamplesize += 1;
                    }
                }
            }
            // BitmapFactory may round the sample size down to a power of two, so the decoded
            // bitmap can still exceed the target, which is why it is checked again below.
            opts.inSampleSize = insamplesize;
            opts.inJustDecodeBounds = false;
            try {
                bit = BitmapFactory.decodeFile(ImageFilePath, opts);
            } catch (OutOfMemoryError er) {
                System.gc();
                bit = BitmapFactory.decodeFile(ImageFilePath, opts);
            } catch (Exception ex) {
                AppLogs.logException(ex);
            }
            // Only results larger than the target in either dimension are rescaled; smaller ones
            // come back unscaled.
            if (bit != null) {
                if (bit.getWidth() > imageSize.width
                        || bit.getHeight() > imageSize.height) {
                    return scaleBitmap(imageSize, bit);
                }
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
            bit = null;
        }
        return bit;
    }


    /**
     * Decodes the whole file at full size through its file descriptor, with no sampling. A missing
     * or unreadable file leaves the result null, and the finally block closes the stream whether
     * or not decoding succeeded.
     */
    public static Bitmap decodeFile(String ImageFilePath) {
        Bitmap bit = null;
        try {
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inDither = false;
            bfOptions.inPurgeable = true;
            bfOptions.inInputShareable = true;
            bfOptions.inTempStorage = new byte[16 * 1024];
            File file = new File(ImageFilePath);
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                if (fs != null) {
                    bit = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        return bit;
    }

    /**
     * Scales so the longer side matches the target's matching dimension, keeping the aspect ratio:
     * 1000x750 into 800x600 gives scancel 0.8 and 800x600. The input is recycled once scaling has
     * been tried, so callers must not reuse it; if scaling throws an Exception, null is returned.
     */
    private static Bitmap scaleBitmap(Size imageSize, Bitmap in_bitmap) {
        if (isBitmapInvalid(in_bitmap)) {
            return null;
        }
        Bitmap rtv = null;
        int bit_w = in_bitmap.getWidth();
        int bit_h = in_bitmap.getHeight();
        if (bit_w != imageSize.width || bit_h != imageSize.height) {
            float scancel;
            if (bit_w > bit_h) {
                scancel = (float) imageSize.width / (float) bit_w;
            } else {
                scancel = (float) imageSize.height / (float) bit_h;
            }
            if (scancel > 0) {
                try {
                    rtv = Bitmap.createScaledBitmap(in_bitmap,
                            (int) (bit_w * scancel), (int) (bit_h * scancel),
                            true);
                } catch (OutOfMemoryError ex) {
                    System.gc();
                    rtv = Bitmap.createScaledBitmap(in_bitmap,
                            (int) (bit_w * scancel), (int) (bit_h * scancel),
                            true);
                } catch (Exception ex) {
                }
                BitmapUtils.recycleBitmap(in_bitmap);
                in_bitmap = rtv;
            }
        }
        return in_bitmap;
    }

    /**
     * Recycles only a live bitmap and ignores null or already recycled input.
     */
    public static void recycleBitmap(Bitmap bit) {
        if (isBitmapInvalid(bit)) {
            return;
        }
        bit.recycle();
    }

    /**
     * Turns on the view's drawing cache to fetch its cached bitmap, turns the cache off again,
     * then recycles that bitmap.
     */
    public static void ImageViewRecycle(View img) {
        if (img == null) {
            return;
        }
        img.setDrawingCacheEnabled(true);
        Bitmap o = null;
        try {
            o = img.getDrawingCache();
        } catch (Exception ex) {
        }
        img.setDrawingCacheEnabled(false);
        recycleBitmap(o);
    }

    /**
     * scaleBitmap and recycleBitmap use this as their guard.
     */
    public static boolean isBitmapInvalid(Bitmap bit) {
        if (bit == null) {
            return true;
        }
        if (bit.isRecycled()) {
            return true;
        }
        return false;
    }

}
