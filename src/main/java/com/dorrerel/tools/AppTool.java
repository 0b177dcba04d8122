/*
 * Static helpers for an Android app. They cover reading device identity and build details,
 * converting between px, dp and sp, reading text from streams or files, tweaking views and input,
 * and requesting runtime permissions. Most device and package lookups use the application object
 * returned by Constants.getApplication(), so that must be set before they run. GetImei, GetImsi
 * and DeviceId cache their first result in static fields. DeviceId builds on GetImei, so the IMEI
 * part of its hash is whatever GetImei cached first.
 */
package com.dorrerel.tools;

import com.evnelix.common.util.ConstellationUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.annotation.AnimRes;
import android.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorrerel.contants.Constants;
import com.dorrerel.http.MyCrpty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机硬件配置相关
 */
public class AppTool {

    // 手机信息
    // 储存设备 ID 比如：imei
    static String Imei;
    /**
     * Cache for DeviceId(). Null means not yet computed; once set, the same value is returned for
     * the life of the process even if ANDROID_ID or the IMEI later change.
     */
    static String appDeviceId;
    /**
     * Cache for GetImsi(), filled from getSimSerialNumber. An empty string records a lookup that
     * returned null, so that lookup is not repeated.
     */
    static String Imsi;

    /**
     * 获取手机版本信息
     */
    public static StringBuilder getSystemInfo() {
        // Builds "MANUFACTURER:MODEL" with hyphens removed from the model only. For example,
        // manufacturer "Acme" and model "X-100" give "Acme:X100". The builder is returned so
        // callers can append more.
        StringBuilder sb = new StringBuilder();
        // 设备制造商
        String manufString = android.os.Build.MANUFACTURER;
        sb.append(manufString);
        // model
        String modelString = android.os.Build.MODEL;
        // BOARD stands in when MODEL is null or empty, so the replace call below never runs on a
        // null model.
        if (modelString == null || "".equals(modelString)) {
            modelString = Build.BOARD;
        }
        sb.append(":").append(modelString.replace("-", ""));
        return sb;
    }

    /**
     * 获取出版本
     */
    public static String getVersionName() {
        // An empty string is returned when the package lookup throws, so callers cannot tell a
        // failure from an empty versionName.
        String versionname = "";
        try {
            versionname = Constants.getApplication().getPackageManager()
                    .getPackageInfo(Constants.getApplication().getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        return versionname;
    }

    public static int getVersionCode() {
        // 0 is returned when the package lookup throws.
        int code = 0;
        try {
            code = Constants.getApplication().getPackageManager()
                    .getPackageInfo(Constants.getApplication().getPackageName(), 0).versionCode;
        } catch (Exception ex) {
        }
        return code;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting. Adding 0.5 before the int cast
        // rounds positive values to the nearest integer: 32px at scaledDensity 3.0 gives 10.67 +
        // 0.5 = 11.17, which becomes 11.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Example: 14sp at scaledDensity 2.625 gives 36.75 + 0.5 = 37.25, which becomes 37px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Same rounding as px2sp, but with density, so font scaling is ignored: 55px at density
        // 2.75 gives 20 + 0.5, which becomes 20dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Example: 10dp at density 2.75 gives 27.5 + 0.5 = 28, which stays 28px. Negative inputs
        // truncate toward zero, so they do not round symmetrically.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px2(Context context, float dipValue) {
        // Derives the scale from the integer densityDpi over the 160-dpi baseline. Densities
        // 420dpi and 2.625 give the same result: 10dp gives 26.25 + 0.5, which becomes 26px.
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dp2(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        // Inverse of dip2px2: 100px at 480dpi gives 100 * 160 / 480 = 33.33 + 0.5, which becomes
        // 33dp.
        return (int) (pxValue * 160f / scale + 0.5f);
    }

    /**
     * 获取设备独有的设备Id
     */
    public static String getDevice() {
        // Returns null when getDeviceId throws, for example a SecurityException without
        // READ_PHONE_STATE; the trace is printed. Nothing is cached, unlike GetImei.
        String szImei = null;
        try {
            szImei = ((TelephonyManager) Constants.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return szImei;

    }

    /**
     * 获取设备 ID 「IMEI or MEID」
     */
    public static String GetImei() {
        // The lookup has no try/catch, so an exception reaches the caller and leaves Imei null;
        // the next call then tries again.
        if (Imei != null) {
            return Imei;
        } else {
            Imei = ((TelephonyManager) Constants.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            // A null ID is stored as "", so devices without one are not queried again.
            if (Imei == null) {
                Imei = "";
            }
            return Imei;
        }
    }

    /**
     * 获取sim卡 ID
     */
    public static String GetImsi() {
        if (Imsi != null) {
            return Imsi;
        } else {
            // Like GetImei, this lets exceptions through uncached and turns a null serial into "".
            Imsi = ((TelephonyManager) Constants.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            if (Imsi == null) {
                Imsi = "";
            }
            return Imsi;
        }
    }

    /**
     * 获取设备 ID 根据设备生成的唯一一个标识符（IMEI + ANDROID_ID 的 MD5）
     */
    public static String DeviceId() {
        if (appDeviceId != null) {
            return appDeviceId;
        } else {
            // ANDROID_ID is read on every uncached call and is appended after the IMEI string.
            String m_szAndroidID = Settings.Secure.getString(
                    Constants.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
            // If GetImei throws, this method throws too and appDeviceId stays null.
            String m_imei = GetImei();
            // With a null ANDROID_ID, the hash covers only the IMEI string.
            if (m_szAndroidID != null) {
                m_imei += m_szAndroidID;
            }
            // The combined IMEI + ANDROID_ID string is passed to MyCrpty.MD5, and that result is
            // cached for all later calls.
            String temp = MyCrpty.MD5(m_imei);
            appDeviceId = temp;
            return appDeviceId;
        }
    }

    /**
     * 获取出手机型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取WIFI的Mac地址
     *
     * @return 无线MAC地址
     */
    public static String getWifiMac() {
        // Any exception, such as a missing WIFI service or a null connection info, is logged
        // through AppLogs. It yields "", the same value returned for a null MAC.
        try {
            WifiManager wifiManager = (WifiManager) Constants.getApplication()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            if (macAddress != null) {
                return macAddress;
            }
        } catch (Exception ex) {
            AppLogs.printException(ex);
        }
        return "";
    }

    public static String getResourcesString(int id) {
        // An unknown resource id makes getString throw Resources.NotFoundException to the caller.
        return Constants.getApplication().getString(id);
    }

    /**
     * 获取字符串中的数字
     */
    public static String GetNumberFromString(String stringData) {
        String result = "";
        // Only the first run of digits is returned: "ab12cd34" gives "12". Blank input, or input
        // with no digits, gives "".
        if (!ConstellationUtils.isBlank(stringData)) {
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(stringData);
            if (matcher.find()) {
                result = matcher.group(0);
            }
        }
        return result;
    }

    /**
     * 调出键盘
     */
    public static void openKeyBordInput(final Context context, View v) {
        try {
            // The toggle runs 500 ms after posting and keeps the context reachable until then.
            // toggleSoftInput hides the keyboard if it is already showing. The catch covers only
            // the posting, not exceptions thrown inside run().
            v.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                }
            }, 500);
        } catch (Exception ex) {
            AppLogs.printException(ex);
        }

    }

    /*
     * 按比例缩放bitmap图片 @param bitmap Bitmap 原图 @param fProportion float
     * 缩放比例 @return 缩放后的Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float fProportion) {
        // 原图大小
        int nHeight = bitmap.getHeight();
        // The output size is the source size times fProportion, with filtering on for smoother
        // scaling. For example, 200x100 at 0.5 gives 100x50. A null bitmap throws here.
        int nWidth = bitmap.getWidth();
        // 缩放参数
        Matrix matrix = new Matrix();
        matrix.postScale(fProportion, fProportion); // 长和宽放大缩小的比例
        // 得到新的图片
        Bitmap map = Bitmap.createBitmap(bitmap, 0, 0, nWidth, nHeight,
                matrix, true);
        return map;
    }

    /**
     * 制定字符串中从第一个位置到下一个位置的文字颜色
     */
    public static SpannableStringBuilder getColorString(int color,
                                                        int firstIndex, int lastIndex, String content) {
        // The span covers character offsets firstIndex inclusive to lastIndex exclusive: "Total:
        // 42" with 7 and 9 colours "42". With SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at the
        // end boundary takes the colour, but text inserted at the start does not. Offsets outside
        // the content make setSpan throw.
        SpannableStringBuilder style2 = new SpannableStringBuilder(content);
        style2.setSpan(new ForegroundColorSpan(color), firstIndex, lastIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style2;
    }

    /**
     * 获取文件中的String数据，通过InputStream
     *
     * @return 默认按 utf-8 解码
     */
    public static String getFileDataString(InputStream inputStream, String Encod) {
        // A null stream returns null. A null or empty encoding falls back to UTF-8.
        if (inputStream != null) {
            if (Encod == null || Encod.equals("")) {
                //默认转换格式
                Encod = "utf-8";
            }
            String result = null;
            ByteArrayOutputStream outputStream = null;
            try {
                // 创建管理byte输入变量
                outputStream = new ByteArrayOutputStream();
                // The whole stream is buffered before decoding, so multibyte characters split
                // across 1024-byte reads still decode correctly.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                // A read error or an unknown encoding name is caught and leaves result null. The
                // input stream is left open; only the byte buffer is closed.
                result = new String(outputStream.toByteArray(), Encod);
            } catch (Exception ex) {

            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception eex) {

                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * 获取文件中的String数据，通过FilePath
     *
     * @return 默认按 utf-8 解码
     */
    public static String getFileDataString(String FilePath, String Encod) {
        // A missing or unreadable file is caught and returns null. The stream is closed in finally
        // whether or not decoding succeeded.
        File DataFile = new File(FilePath);
        FileInputStream sqlStream = null;
        try {
            sqlStream = new FileInputStream(DataFile);
            return getFileDataString(sqlStream, Encod);
        } catch (Exception ex) {
            if (sqlStream != null) {
                try {
                    sqlStream.close();
                } catch (IOException e) {

                }
            }
        } finally {
            if (sqlStream != null) {
                try {
                    sqlStream.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    /**
     * 获取文件中的String数据，通过InputStream
     *
     * @return UTF-8
     */
    public static String getFileDataString(InputStream inputStream) {
        if (inputStream != null) {
            // Delegates with an explicit UTF-8 name; the null check only repeats the one in the
            // two-argument overload.
            return getFileDataString(inputStream, "utf-8");
        } else {
            return null;
        }
    }

    /**
     * 返回运营商名称
     * 先判断运营商，返回运营商中文名称
     * 替换判断运营商称呼的时候，修改Easy的这个参数即可
     */
    public static String getLocalMobileOper(String NumPhone,Boolean Easy) {
        // Matches the first three digits against three fixed prefix lists. "18912345678" with Easy
        // false gives "中国电信", and with Easy true gives "电信". An unlisted prefix returns null. The
        // number must start with these digits, with no country code in front. A null NumPhone
        // throws, and a null Easy throws once a prefix matches.
        String OperName = null;
        if (NumPhone.startsWith("133") ||
                NumPhone.startsWith("142") ||
                NumPhone.startsWith("144") ||
                NumPhone.startsWith("146") ||
                NumPhone.startsWith("148") ||
                NumPhone.startsWith("149") ||
                NumPhone.startsWith("153") ||
                NumPhone.startsWith("180") ||
                NumPhone.startsWith("181") ||
                NumPhone.startsWith("189")) {
            // 中国电信
            if (Easy){
                OperName = "电信";
            }else {
                OperName = "中国电信";
            }
        } else if (NumPhone.startsWith("130") ||
                  NumPhone.startsWith("131") ||
                  NumPhone.startsWith("132") ||
                  NumPhone.startsWith("141") ||
                  NumPhone.startsWith("143") ||
                  NumPhone.startsWith("145") ||
                  NumPhone.startsWith("155") ||
                  NumPhone.startsWith("156") ||
                  NumPhone.startsWith("185") ||
                  NumPhone.startsWith("186")) {
            // 中国联通
            if (Easy){
                OperName = "联通";
            }else {
                OperName = "中国联通";
            }

        } else if (NumPhone.startsWith("134") ||
                  NumPhone.startsWith("135") ||
                  NumPhone.startsWith("136") ||
                  NumPhone.startsWith("137") ||
                  NumPhone.startsWith("138") ||
                  NumPhone.startsWith("139") ||
                  NumPhone.startsWith("140") ||
                  NumPhone.startsWith("147") ||
                  NumPhone.startsWith("151") ||
                  NumPhone.startsWith("152") ||
                  NumPhone.startsWith("157") ||
                  NumPhone.startsWith("158") ||
                  NumPhone.startsWith("159") ||
                  NumPhone.startsWith("182") ||
                  NumPhone.startsWith("183") ||
                  NumPhone.startsWith("187") ||
                  NumPhone.startsWith("188") ||
                  NumPhone.startsWith("150")) {
            // 中国移动
            if (Easy){
                OperName = "移动";
            }else {
                OperName = "中国移动";
            }

        }
        return OperName;
    }
    
    /**
     * 检测手机安装了那些包名的应用
     */
    public static boolean isAvilible(Context context, String packageName){
        // Gets every installed package visible to this app and copies the names into a list, so
        // each call costs a full package scan. On recent Android versions, package-visibility
        // rules can hide apps from this list.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // Exact, case-sensitive match; a null packageName returns false.
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * 修改输入框属性：不弹出软键盘，但仍显示光标
     */
    public static void setEditViewNoInputCanShowCursor(Activity ThisActivity,EditText tvEditText) {
        // API 10 and below simply switch the field to TYPE_NULL. Later versions keep the real
        // input type and only swap it during touch handling.
        if (Build.VERSION.SDK_INT <= 10) {
            tvEditText.setInputType(InputType.TYPE_NULL);
        } else {
            tvEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // TYPE_NULL is set only while the EditText handles the touch. The view still
                    // places the cursor and takes focus, but it does not open the keyboard. The
                    // saved type is then restored.
                    int nType = tvEditText.getInputType();//备份引EditText的输入类型
                    tvEditText.setInputType(InputType.TYPE_NULL);//屏蔽弹出软键盘
                    tvEditText.onTouchEvent(event);//响应点击事件
                    tvEditText.setInputType(nType);//还原EditText的输入类型
                    // Returning true consumes the event, so the normal touch path does not run
                    // again with the restored input type and open the keyboard.
                    return true;
                }
            });
        }
    }

    /**
     * 添加快捷方式
     */
    public static void addShortcut(Context context, int rid) {

        // This is the intent the shortcut will launch. It is null if the package has no launcher
        // activity.
        Intent myintent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // A one-way broadcast with no result. Launchers that do not handle this action ignore it,
        // and the label is always "快捷方式".
        Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");// 告诉 launcher 我要添加快捷图标

        // -----------定制快捷方式的图标-----------
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, rid);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "快捷方式");// 显示的图标名称
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);// 定制的图标

        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myintent);// 启动的Activity

        context.sendBroadcast(addShortcut);
    }

    /**
     * 获取剪切板数据
     */
    @SuppressWarnings({"deprecation"})
    public static CharSequence getCopryString(Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads through the legacy android.text.ClipboardManager, which exposes only the clip's
        // text.
        return cmb.getText();
    }

    /**
     * 检测数组中是否包含某一条数据
     */
    public static boolean checkIntArrayContains(int[] ids, int tid) {
        // Linear scan that stops at the first match. A null array throws, and an empty one returns
        // false.
        boolean result = false;
        for (int l : ids) {
            if (l == tid) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 动画设置
     *
     * @param AnimationView 操作的View
     */
    public static Animation AnimationSetting(@NonNull Context context, @NonNull View AnimationView, @AnimRes int AnimationResId) {
        try {
            // An invalid resource id or a load failure is logged and returns null. On success the
            // view is made visible and the animation is returned, so the caller can start it or
            // attach listeners.
            Animation mLoadAnimation = AnimationUtils.loadAnimation(context, AnimationResId);
            AnimationView.setAnimation(mLoadAnimation);
            AnimationView.setVisibility(View.VISIBLE);
            return mLoadAnimation;
        } catch (Exception ex) {
            AppLogs.printException(ex);
        }
        return null;
    }

    public static String GetSystemInfo() {
        // Builds "MANUFACTURER-p:PRODUCT-m:MODEL". Hyphens are stripped from product and model so
        // their own hyphens do not mix with the separators: "Acme", "acme-x" and "X-100" give
        // "Acme-p:acmex-m:X100".
        StringBuilder sb = new StringBuilder();
        // 设备制造商
        String manufString = Build.MANUFACTURER;
        sb.append(manufString);
        // 设备产品名
        String Product = Build.PRODUCT;
        // BOARD replaces an empty PRODUCT or MODEL, as in getSystemInfo.
        if (Product == null || "".equals(Product)) {
            Product = Build.BOARD;
        }
        sb.append("-p:").append(Product.replace("-", ""));
        // model
        String brandString = Build.MODEL;
        if (brandString == null || "".equals(brandString)) {
            brandString = Build.BOARD;
        }
        sb.append("-m:").append(brandString.replace("-", ""));
        return sb.toString();
    }

    public static String getScreenWidth() {
        // Returns "widthxheight" in pixels of the default display, for example "1080x2340". The
        // two values swap when the device is rotated.
        StringBuilder KID = new StringBuilder();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) Constants.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        KID.append(dm.widthPixels).append("x").append(dm.heightPixels);
        return KID.toString();
    }

    /**
     * 兼容6.0动态权限申请
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Lists the same four permissions that verifyStoragePermissions checks; that method tests each
     * one directly rather than reading this array.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * Returns false if any of the four permissions is missing, so the caller can tell a request
     * was raised; it returns true at once below API 23, where install-time grants apply. The
     * missing permissions are gathered and requested together in one requestPermissions call
     * with request code 1.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        boolean rt = true;
        //当安卓版本大于等于23即6.0时进行动态授权
        if (Build.VERSION.SDK_INT >= 23) {
            // The user's answer arrives later in the activity's onRequestPermissionsResult with
            // request code 1. A false return means only "not yet granted", not "denied".
            List<String> missing = new ArrayList<String>();
            // Check if we have write permission
            int permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Each missing permission is added to the list, and all of them are requested together
            // once the checks below are done.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                rt = false;
            }

            //检测是否拥有读取存储卡权限
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请READ_EXTERNAL_STORAGE权限
                missing.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                rt = false;
            }

            //检测是否拥有读取手机硬件信息的权限
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //申请READ_PHONE_STATE权限
                missing.add(Manifest.permission.READ_PHONE_STATE);
                rt = false;
            }

            //检测是否拥有调用手机摄像头的权限
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                //申请CAMERA权限
                missing.add(Manifest.permission.CAMERA);
                rt = false;
            }

            // When all four are already granted, no request is made, so no dialog appears.
            if (!missing.isEmpty()) {
                activity.requestPermissions(missing.toArray(new String[0]),
                        REQUEST_EXTERNAL_STORAGE);
            }
        }
        return rt;
    }
}
