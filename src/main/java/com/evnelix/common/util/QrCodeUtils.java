/*
 * Encodes a string as a QR code with ZXing and draws the module matrix into an opaque
 * black-and-white ARGB bitmap.
 */
package com.evnelix.common.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/** 类说明 生成二维码图片 */
public final class QrCodeUtils {
	/**
	 * Public and mutable; each call reads the current values for both the encode size and the
	 * bitmap.
	 */
	public static int qrCodeWidth = 400;
	public static int qrCodeHeight = 400;

	public static Bitmap createQrCode(String qrString) {
        Bitmap bitmap = null;
        try {
            // Null or empty input returns null without encoding.
            if (qrString != null && !"".equals(qrString) && qrString.length() > 0) {
                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置编码
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                BitMatrix matrix = qrCodeWriter.encode(qrString,
                        BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeHeight, hst);
                // Pixels are stored row by row at y * width + x, so with width 400 the point x=3,
                // y=2 sits at index 803.
                int[] pixels = new int[qrCodeWidth * qrCodeHeight];
                for (int y = 0; y < qrCodeHeight; y++) {
                    for (int x = 0; x < qrCodeWidth; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * qrCodeWidth + x] = 0xff000000;
                        } else {
                            pixels[y * qrCodeWidth + x] = 0xffffffff;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, qrCodeWidth, 0, 0, qrCodeWidth, qrCodeHeight);
            }
        } catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
