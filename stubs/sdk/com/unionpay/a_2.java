// Stand-in for the UnionPay SDK entry (com.unionpay.a_2.a: start the UnionPay payment for a trade
// number). Billing service: there is no UnionPay client here, so no payment screen opens, no
// pay_result comes back and nothing is paid. The last trade number is kept for tests to read.
package com.unionpay;

import android.app.Activity;

public final class a_2 {
    public static String lastTradeNumber;

    private a_2() {
    }

    public static int a(Activity activity, String tn, String mode) {
        lastTradeNumber = tn;
        return -1;
    }
}
