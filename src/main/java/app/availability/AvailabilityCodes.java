package app.availability;

import com.google.android.gms.common.ConnectionResult;

/**
 * Availability result codes.
 */
final class AvailabilityCodes {
    static final int DEFAULT_CODE = ConnectionResult.SUCCESS;

    private AvailabilityCodes() {
    }
}
