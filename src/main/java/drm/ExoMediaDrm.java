/*
 * Interface for a media DRM, built on the key-request, provisioning and event types of
 * androidx.media3's ExoMediaDrm. A session is named by the byte array that openSession returns.
 * The per-session methods take that same id, from key status and secure-decoder checks to
 * restoring keys and building a CryptoConfig.
 */
package drm;

import android.media.MediaDrmException;

import androidx.media3.decoder.CryptoConfig;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.ExoMediaDrm.KeyRequest;
import androidx.media3.exoplayer.drm.ExoMediaDrm.OnEventListener;
import androidx.media3.exoplayer.drm.ExoMediaDrm.ProvisionRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DRM session operations a media DRM offers.
 */
public interface ExoMediaDrm {
    void setOnEventListener(OnEventListener listener);

    /**
     * May throw MediaDrmException, before any session id exists for the caller to use.
     */
    byte[] openSession() throws MediaDrmException;

    void closeSession(byte[] sessionId);

    void setPlayerIdForSession(byte[] sessionId, PlayerId playerId);

    KeyRequest getKeyRequest(byte[] scope, List list, int keyType, HashMap hashMap);

    byte[] provideKeyResponse(byte[] scope, byte[] response);

    ProvisionRequest getProvisionRequest();

    void provideProvisionResponse(byte[] response);

    Map queryKeyStatus(byte[] sessionId);

    boolean requiresSecureDecoder(String mimeType, byte[] sessionId);

    void acquire();

    void release();

    void restoreKeys(byte[] sessionId, byte[] keySetId);

    CryptoConfig createCryptoConfig(byte[] sessionId);

    int getCryptoType();
}
