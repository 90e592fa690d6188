// Stand-in of the Alipay SDK (legacy mobile.securitypay.pay): every payment comes back unpaid (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers as if the user cancelled: resultStatus 6001, never 9000. */
    public synchronized String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
