package com.evnelix.control.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.evnelix.R;
import com.evnelix.control.tools.AppLogs;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started for a result with the image uri as data and the extras of the system crop
 * intent: crop (show a crop rectangle, else the whole picture is taken), aspectX/aspectY,
 * outputX/outputY, scale (scale the result to the output size), quality (JPEG), return-data
 * (bitmap in the result as "data") and output (MediaStore.EXTRA_OUTPUT, the file uri to write).
 */
public class CropPhoto extends BaseActivity {
  /**
   * True while the save thread runs; the save button ignores clicks meanwhile.
   */
  public boolean busy = false;

  private final Handler handler = new Handler();
  private CropImageView imageView;
  private HighlightView highlight;
  private Bitmap bitmap;
  private Uri saveUri;
  private int aspectX, aspectY, outputX, outputY, quality;
  private boolean scale, returnData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Intent intent = getIntent();
    // With no extras the defaults below apply: aspect and output 0, scale true, return-data false,
    // quality 85.
    Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
    // An aspect of 0 on either axis means no fixed ratio, both here and in save.
    aspectX = extras.getInt("aspectX");
    aspectY = extras.getInt("aspectY");
    outputX = extras.getInt("outputX");
    outputY = extras.getInt("outputY");
    scale = extras.getBoolean("scale", true);
    returnData = extras.getBoolean("return-data", false);
    quality = extras.getInt("quality", 85);
    // Without an output uri nothing is written; only return-data can deliver the picture.
    saveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);

    bitmap = loadBitmap(intent.getData());
    // No uri, or the picture failed to decode.
    if (bitmap == null) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }
    if (!extras.getBoolean("crop", true)) {
      // No crop rectangle: the whole picture is saved at once.
      save(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
      return;
    }

    setContentView(R.layout.crop_photo_layout);
    imageView = (CropImageView) findViewById(R.id.crop_image);
    imageView.setImageBitmapResetBase(bitmap);
    findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
    findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (highlight != null && !busy) {
          save(highlight.getCropRect());
        }
      }
    });
    // The rectangle is added once the view has its size, so it maps onto the shown image.
    imageView.post(new Runnable() {
      public void run() {
        addHighlight();
      }
    });
  }

  // Starts with a centred rectangle of 4/5 of the shorter side, in the asked aspect ratio.
  private void addHighlight() {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // E.g. 1000x800 gives 640; aspect 16:9 then gives 640x360, aspect 3:4 gives 480x640.
    int cropWidth = Math.min(width, height) * 4 / 5;
    int cropHeight = cropWidth;
    if (aspectX != 0 && aspectY != 0) {
      if (aspectX > aspectY) {
        cropHeight = cropWidth * aspectY / aspectX;
      } else {
        cropWidth = cropHeight * aspectX / aspectY;
      }
    }
    float x = (width - cropWidth) / 2F;
    float y = (height - cropHeight) / 2F;
    highlight = new HighlightView(imageView);
    highlight.setup(imageView.getImageMatrix(), new Rect(0, 0, width, height),
        new RectF(x, y, x + cropWidth, y + cropHeight), aspectX != 0 && aspectY != 0);
    // Only one rectangle is ever shown.
    imageView.highlights.clear();
    imageView.highlights.add(highlight);
    imageView.invalidate();
  }

  private Bitmap loadBitmap(Uri uri) {
    if (uri == null) {
      return null;
    }
    InputStream in = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // First pass reads only the size; that stream is used up, so the file is opened again below.
      options.inJustDecodeBounds = true;
      in = getContentResolver().openInputStream(uri);
      BitmapFactory.decodeStream(in, null, options);
      in.close();
      // Sampled down so that the longer side stays near 1280 pixels.
      int sample = 1;
      // E.g. 4000 px: 4000/2 >= 1280 gives 2, 4000/4 < 1280 stops, decoded at 2000 px. The longer
      // side ends below 2560.
      while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1280) {
        sample *= 2;
      }
      // A fresh Options so inJustDecodeBounds is off for the real decode.
      options = new BitmapFactory.Options();
      options.inSampleSize = sample;
      in = getContentResolver().openInputStream(uri);
      return BitmapFactory.decodeStream(in, null, options);
    } catch (Exception e) {
      AppLogs.logException(e);
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Encoding and writing run off the main thread; setResult and finish are posted back to it
   * through handler.
   */
  private void save(final Rect r) {
    busy = true;
    new Thread(new Runnable() {
      public void run() {
        final Intent result = new Intent();
        boolean ok = true;
        try {
          int width = r.width();
          int height = r.height();
          // With scale the result gets the output size; without it, it is only shrunk to fit it.
          if (outputX > 0 && outputY > 0 && (scale || width > outputX || height > outputY)) {
            // E.g. crop 800x600, output 400x400: factor 0.5, so 400x300 when no ratio is fixed.
            float factor = Math.min((float) outputX / width, (float) outputY / height);
            if (scale && aspectX != 0 && aspectY != 0) {
              width = outputX;
              height = outputY;
            } else {
              // At least 1 pixel, since createBitmap rejects a zero size.
              width = Math.max(1, Math.round(width * factor));
              height = Math.max(1, Math.round(height * factor));
            }
          }
          Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
          // Draws region r of the bitmap scaled into the output size.
          new Canvas(cropped).drawBitmap(bitmap, r, new Rect(0, 0, width, height), null);
          if (saveUri != null) {
            OutputStream out = getContentResolver().openOutputStream(saveUri);
            try {
              cropped.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
              out.close();
            }
            result.setData(saveUri);
          }
          if (returnData) {
            result.putExtra("data", cropped);
          }
        } catch (Exception e) {
          AppLogs.logException(e);
          ok = false;
        }
        // A final copy, since ok is reassigned and the inner Runnable can only capture a final
        // local.
        final boolean saved = ok;
        handler.post(new Runnable() {
          public void run() {
            busy = false;
            // Any exception, including a failed write, ends as RESULT_CANCELED.
            setResult(saved ? RESULT_OK : RESULT_CANCELED, result);
            finish();
          }
        });
      }
    }).start();
  }
}
