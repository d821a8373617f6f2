package app.availability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * What ErrorHandler needs from the Play services availability API.
 */
public interface ErrorHandlerApi {
    int checkAvailability(Context context, int minVersion);

    Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource);

    void showErrorNotification(Context context, int errorCode, PendingIntent resolution);
}
