// Stand-in for the UnionPay SDK entry (com.unionpay.a_2.a: start the UnionPay payment for a trade
// number). Billing service: there is no UnionPay client here, so the payment answers unpaid as the
// SDK does when the user leaves its screen: the calling activity's onActivityResult gets
// pay_result "cancel" on the main thread. Only a test's own call to setPayResult() may change that
// answer. The last trade number is kept for tests to read.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class a_2 {
    public static String lastTradeNumber;
    private static String payResult = "cancel";

    private a_2() {
    }

    /** For tests only: the pay_result of the next payments; null puts back the unpaid "cancel". */
    public static void setPayResult(String result) {
        payResult = result == null ? "cancel" : result;
    }

    /**
     * mode is ignored here; UnionPay uses it to pick its test or production environment.
     */
    public static int a(final Activity activity, String tn, String mode) {
        lastTradeNumber = tn;
        final Intent data = new Intent().putExtra("pay_result", payResult);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, 10, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }
}
