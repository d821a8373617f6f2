/*
 * Handler that reacts to a message whose what is 1 by checking service availability against
 * PlayServicesVersion.CODE. For four error codes it then posts an error notification, attaching a
 * PendingIntent only when a resolution intent exists. It runs on the creating thread's looper, or
 * on the main looper when that thread has none. It keeps the application context for both the
 * check and the notification.
 */
package app.availability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.base.zau;
import com.google.android.gms.internal.common.zzd;

public final class ErrorHandler extends zau {
    public final ErrorHandlerApi apiAvailability;
    public final Context context;

    public ErrorHandler(ErrorHandlerApi errorHandlerApi, Context context) {
        // Looper.myLooper() returns null on a thread without a prepared looper, so such a caller
        // gets the main thread's looper instead of a handler with no queue.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.apiAvailability = errorHandlerApi;
        this.context = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            int unhandledWhat = message.what;
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + unhandledWhat);
            return;
        }
        int minVersion = PlayServicesVersion.CODE;
        ErrorHandlerApi errorHandlerApi = this.apiAvailability;
        Context context = this.context;
        int errorCode = errorHandlerApi.checkAvailability(context, minVersion);
        // Any other result, including success, returns here without a notification.
        if (errorCode != ConnectionResult.SERVICE_MISSING && errorCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                && errorCode != ConnectionResult.SERVICE_DISABLED && errorCode != ConnectionResult.SERVICE_INVALID) {
            return;
        }
        Intent intent = errorHandlerApi.getErrorResolutionIntent(context, errorCode, "n");
        // Without a resolution intent, the notification is shown
        // with no pending intent.
        errorHandlerApi.showErrorNotification(context, errorCode, intent == null ? null : PendingIntent.getActivity(context, 0, intent, zzd.zza | PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
