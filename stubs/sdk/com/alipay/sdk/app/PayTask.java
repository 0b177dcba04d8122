// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). Billing service: there is no Alipay client
// here, so pay() answers unpaid with a non-empty failure status ("resultStatus={6001}", cancelled).
// Only a test's own call to setResultStatus() may change the status that pay() answers.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID_STATUS = "6001";
    private static String resultStatus = UNPAID_STATUS;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next pay() calls answer; null puts back the unpaid status. */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? UNPAID_STATUS : status;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
