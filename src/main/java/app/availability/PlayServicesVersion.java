package app.availability;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * The Play services version this app is built against.
 */
final class PlayServicesVersion {
    static final int CODE = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    private PlayServicesVersion() {
    }
}
