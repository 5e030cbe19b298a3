// Stand-in for Google Play services' AutoResolveHelper: hands the finished payment sheet's result
// to the activity's onActivityResult on its UI thread, as the payment sheet would.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    static final String EXTRA_STATUS = "com.google.android.gms.common.api.Status";

    public static Status getStatusFromIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_STATUS) ? null : new Status(data.getIntExtra(EXTRA_STATUS, 0));
    }

    /**
     * With no payment sheet shown, onActivityResult is called directly; a failed task gives
     * RESULT_CANCELED with no status extra, where the library reports RESULT_ERROR with the
     * Status.
     */
    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (task.isSuccessful()) {
            data.putExtra(PaymentData.EXTRA_PAYMENT_DATA, task.getResult().toJson());
            resultCode = Activity.RESULT_OK;
        }
        int result = resultCode;
        activity.runOnUiThread(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, result, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
