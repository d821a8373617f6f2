package app.availability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaDrmException;
import android.util.Log;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.fragment.app.FragmentHostCallback;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.util.TraceUtil;
import androidx.media3.common.util.Util;
import androidx.media3.decoder.CryptoConfig;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.ExoMediaDrm.KeyRequest;
import androidx.media3.exoplayer.drm.ExoMediaDrm.OnEventListener;
import androidx.media3.exoplayer.drm.ExoMediaDrm.ProvisionRequest;
import androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter.Configuration;
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;
import androidx.media3.extractor.DiscardingTrackOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import bounds.Bound;

import cache.Cache;

import collections.CollectionUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.prisario.livetv.GlideRequests;

import drm.ExoMediaDrm;

import encoding.Encoder;
import encoding.Request;
import encoding.RequestContext;
import encoding.Response;

import extractor.Loader;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import loader.LoaderViewModel;

import okhttp3.Protocol;

import okio.Buffer;

import pool.PooledObject;

import viewmodel.CreationExtras;
import viewmodel.FragmentManagerViewModel;

public class PlatformHelper implements ViewModelProvider.Factory
    , Loader, pool.ObjectFactory, RequestManagerTreeNode, MenuPresenter.Callback, callbacks.Callback, ExoMediaDrm, Encoder, MediaCodecAdapter.Factory
{
    /**
     * Assigned only inside initialize under the class lock, and stays null until initialize has
     * run.
     */
    public static PlatformHelper instance;
    // Selects which of the implemented behaviours this instance provides.
    public final int variant;

    public PlatformHelper(int variant) {
        this.variant = variant;
    }

    /**
     * The requested class is ignored: variant 2 yields a LoaderViewModel and every other variant a
     * FragmentManagerViewModel(true).
     */
    @Override
    public ViewModel create(Class cls) {
        switch (variant) {
            case 2:
                return new LoaderViewModel();
            default:
                return new FragmentManagerViewModel(true);
        }
    }
    /**
     * Both branches delegate to create(cls) and the extras are ignored, so the result depends only
     * on variant.
     */
    public ViewModel create(Class cls, CreationExtras extras) {
        switch (variant) {
            case 2:
                return create(cls);
            default:
                return create(cls);
        }
    }

    /**
     * Nothing is stored, so no events are ever delivered to the listener.
     */
    @Override
    public void setOnEventListener(OnEventListener listener) {
    }

    /**
     * An empty set means this node reports no descendant request managers.
     */
    @Override
    public Set getDescendants() {
        return Collections.emptySet();
    }


    /**
     * Throws if context is null. The class lock makes concurrent first calls create and publish a
     * single instance. CertificateContext is initialised before the instance becomes visible, and
     * later calls do nothing.
     */
    public static void initialize(Context context) {
        Preconditions.checkNotNull(context);
        synchronized (PlatformHelper.class) {
            if (instance == null) {
                CertificateContext.init(context);
                PlatformHelper created = new PlatformHelper(0);
                context.getApplicationContext();
                instance = created;
            }
        }
    }

    /**
     * Calling getClass on codecInfo throws NullPointerException for a missing codec info before
     * any trace section is opened. The trace section is named after the codec, so codec creation
     * shows up per codec in a system trace.
     */
    public static MediaCodec createCodec(Configuration configuration) throws IOException {
        MediaCodec createByCodecName;
        configuration.codecInfo.getClass();
        String name = configuration.codecInfo.name;
        TraceUtil.beginSection("createCodec:" + name);
        createByCodecName = MediaCodec.createByCodecName(name);
        TraceUtil.endSection();
        return createByCodecName;
    }

    /**
     * For variant 25, SDK 31 and above get a forced asynchronous adapter. Below that, the call is
     * passed to a new variant-26 helper, which falls into the default branch. For example, SDK 30
     * ends in the synchronous factory.
     */
    @Override
    public MediaCodecAdapter createAdapter(Configuration configuration) throws IOException {
        switch (variant) {
            case 25:
                MediaCodecAdapter adapter;
                int sdkInt = Util.SDK_INT;
                if (sdkInt >= 23 && sdkInt >= 31) {
                    // Logs the track type it creates an asynchronous adapter for.
                    adapter = new DefaultMediaCodecAdapterFactory().forceEnableAsynchronous().createAdapter(configuration);
                } else {
                    adapter = new PlatformHelper(26).createAdapter(configuration);
                }
                return adapter;
            default:
                // Creates, configures and starts the codec, releasing it if any step fails.
                return new SynchronousMediaCodecAdapter.Factory().createAdapter(configuration);
        }
    }

    /**
     * The literal is the receiver of equals, so a missing java.vm.name property gives false rather
     * than an exception.
     */
    public static boolean isDalvik() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    /**
     * Variant 9 builds the app's GlideRequests subclass; every other variant builds a plain
     * RequestManager with the same arguments.
     */
    public RequestManager createRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        RequestManager requestManager;
        switch (variant) {
            case 9:
                requestManager = new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
                break;
            default:
                requestManager = new RequestManager(glide, lifecycle, requestManagerTreeNode, context);
                break;
        }
        return requestManager;
    }

    /**
     * A styleResId of 0 fails the argument check with IllegalArgumentException before any
     * attribute is read.
     */
    public static PlatformHelper createCalendarItemStyle(Context context, int styleResId) {
        boolean hasStyle = true;
        if (styleResId == 0) {
            hasStyle = false;
        }
        androidx.core.util.Preconditions.checkArgument(hasStyle, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem);
        // Offsets are read from indices 0, 2, 1 and 3 in that order and become the left, top,
        // right and bottom values of the Rect; a missing attribute gives 0.
        int dimensionPixelOffset = obtainStyledAttributes.getDimensionPixelOffset(0, 0);
        int dimensionPixelOffset2 = obtainStyledAttributes.getDimensionPixelOffset(2, 0);
        int dimensionPixelOffset3 = obtainStyledAttributes.getDimensionPixelOffset(1, 0);
        int dimensionPixelOffset4 = obtainStyledAttributes.getDimensionPixelOffset(3, 0);
        Rect rect = new Rect(dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3, dimensionPixelOffset4);
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.MaterialCalendarItem_itemFillColor);
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.MaterialCalendarItem_itemTextColor);
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.MaterialCalendarItem_itemStrokeColor);
        obtainStyledAttributes.getDimensionPixelSize(R.styleable.MaterialCalendarItem_itemStrokeWidth, 0);
        ShapeAppearanceModel.builder(context, obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearance, 0), obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0)).build();
        // The TypedArray must not be read after recycle, so this comes after the last attribute
        // lookup.
        obtainStyledAttributes.recycle();
        PlatformHelper style = new PlatformHelper(11);
        // Each inset is checked after the style object is built. A negative offset therefore
        // throws IllegalArgumentException and the caller gets no style.
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.left);
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.top);
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.right);
        androidx.core.util.Preconditions.checkArgumentNonnegative(rect.bottom);
        return style;
    }

    /**
     * NameNotFoundException propagates when no package with that name is installed.
     */
    public Signature[] getPackageSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        // Without GET_SIGNATURES, the signatures field comes back null.
        return packageManager.getPackageInfo(str, PackageManager.GET_SIGNATURES).signatures;
    }

    @Override
    public int getCryptoType() {
        return 1;
    }

    /**
     * Variant 21 hands the pool a new ArrayList and every other variant a new PooledObject, with a
     * fresh object on each call.
     */
    @Override
    public Object newInstance() {
        switch (variant) {
            case 21:
                return new ArrayList();
            default:
                return new PooledObject();
        }
    }

    @Override
    public void seekMap(SeekMap seekMap) {
    }

    @Override
    public Cache newDefaultCache() {
        // Same as newCache but with Request.DEFAULT and a null request context.
        return new Response(Request.DEFAULT, null);
    }

    @Override
    public Cache newCache(Request request, RequestContext requestContext) {
        return new Response(request, requestContext);
    }

    @Override
    public TrackOutput track(int id, int type) {
        // The id and type are ignored, and every track gets its own DiscardingTrackOutput, so
        // extracted samples are dropped.
        return new DiscardingTrackOutput();
    }

    @Override
    public void release() {
    }

    @Override
    public void acquire() {
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuItem) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menuItem, boolean allMenusAreClosing) {
    }


    @Override
    public byte[] openSession() throws MediaDrmException {
        // Because no session can be opened, no session id exists for the methods below. Those that
        // need keys or provisioning throw IllegalStateException, while closeSession and
        // setPlayerIdForSession do nothing.
        throw new MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.");
    }

    @Override
    public void provideProvisionResponse(byte[] response) {
        throw new IllegalStateException();
    }

    @Override
    public void closeSession(byte[] sessionId) {
    }

    @Override
    public boolean requiresSecureDecoder(String mimeType, byte[] sessionId) {
        throw new IllegalStateException();
    }

    @Override
    public CryptoConfig createCryptoConfig(byte[] sessionId) {
        throw new IllegalStateException();
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) {
        throw new IllegalStateException();
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        throw new IllegalStateException();
    }

    @Override
    public Map queryKeyStatus(byte[] sessionId) {
        throw new IllegalStateException();
    }

    @Override
    public void setPlayerIdForSession(byte[] sessionId, PlayerId playerId) {
    }

    @Override
    public ProvisionRequest getProvisionRequest() {
        throw new IllegalStateException();
    }

    @Override
    public KeyRequest getKeyRequest(byte[] scope, List list, int keyType, HashMap hashMap) {
        throw new IllegalStateException();
    }

    /**
     * First drops HTTP_1_0, then maps each remaining Protocol to its toString form. For example,
     * [HTTP_1_0, HTTP_1_1, HTTP_2] becomes ["http/1.1", "h2"]. A null list throws
     * NullPointerException, and a non-Protocol element throws ClassCastException.
     */
    public static ArrayList toProtocolNames(List list) {
        Intrinsics.checkNotNullParameter(list, "protocols");
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (((Protocol) obj) != Protocol.HTTP_1_0) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((Protocol) it.next()).toString());
        }
        return arrayList2;
    }

    // Length-prefixed protocol names.
    public static byte[] encodeProtocols(List list) throws EOFException {
        // Each name is written as one byte holding its length, followed by its UTF-8 bytes. For
        // example, ["http/1.1", "h2"] gives 8, then http/1.1, then 2, then h2, which is 12 bytes
        // in all. The length byte is str.length(), which matches the byte count for ASCII names.
        Intrinsics.checkNotNullParameter(list, "protocols");
        Buffer buffer = new Buffer();
        Iterator it = toProtocolNames(list).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            buffer.writeByte(str.length());
            buffer.writeUtf8(str);
        }
        // Reading exactly buffer.size() bytes drains the whole buffer into the returned array.
        return buffer.readByteArray(buffer.size());
    }

    /**
     * Fixes the variant at 17. Calling getClass on each bound throws NullPointerException when
     * either bound is null.
     */
    public PlatformHelper(Bound first, Bound second) {
        variant = 17;
        first.getClass();
        second.getClass();
        if (0.0f <= 0.0f) {
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Fixes the variant at 6; the host is not kept.
     */
    public PlatformHelper(FragmentHostCallback host) {
        variant = 6;
    }

    /**
     * Returns null when the package has no signatures, or when it has more than one (with a
     * warning). Otherwise it wraps the single certificate and returns the first candidate, in
     * argument order, that equals it.
     */
    public static final SignatureBase findMatchingSignature(
        PackageInfo packageInfo,
        SignatureBase... signatureBaseArr) {
        Signature[] signatureArr = packageInfo.signatures;
        if (signatureArr == null) {
            return null;
        }
        if (signatureArr.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        SignatureBytes signatureBytes = new SignatureBytes(packageInfo.signatures[0].toByteArray());
        for (int index = 0; index < signatureBaseArr.length; index++) {
            if (signatureBaseArr[index].equals(signatureBytes)) {
                return signatureBaseArr[index];
            }
        }
        return null;
    }

    public static final boolean isGoogleSigned(PackageInfo packageInfo) {
        ApplicationInfo applicationInfo;
        boolean matchAllSignatures;
        // A null packageInfo, or any package other than the two named ones, gets matching against
        // every known signature. A null packageInfo still returns false below.
        if (packageInfo == null || !("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName))) {
            matchAllSignatures = true;
        } else {
            // Those two packages are checked against every known signature only when flags include
            // FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP. Otherwise only the first
            // known signature is accepted.
            matchAllSignatures = !(packageInfo == null || (applicationInfo = packageInfo.applicationInfo) == null || (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0);
        }
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }
        // For example, one of the two named packages installed without a system flag is accepted
        // only if its certificate equals knownSignatures[0].
        return (matchAllSignatures ? findMatchingSignature(packageInfo, Signatures.knownSignatures) : findMatchingSignature(packageInfo, Signatures.knownSignatures[0])) != null;
    }

}
