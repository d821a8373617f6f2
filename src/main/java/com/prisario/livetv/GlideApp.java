package com.prisario.livetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;
import com.bumptech.glide.util.Util;

import java.io.File;

/**
 * This facade class preserves existing interfaces for Glide's commonly used utility methods
 * for convenience.
 */
public final class GlideApp {
  private GlideApp() { }

  /**
   * Get the singleton.
   *
   * @return the singleton
   */
  public static Glide get(Context context) {
    return Glide.get(context);
  }

  @SuppressLint("VisibleForTests")
  public static void tearDown() {
    Glide.tearDown();
  }

  /**
   * Replaces the singleton with the given instance, tearing down any existing one first.
   */
  @Deprecated
  @SuppressLint("VisibleForTests")
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  /**
   * Initializes the singleton from the given builder, tearing down any existing one first.
   */
  @SuppressLint("VisibleForTests")
  public static void init(@androidx.annotation.NonNull Context context,
      @androidx.annotation.NonNull GlideBuilder options) {
    Glide.init(context, options);
  }

  /**
   * Allows hardware bitmaps to be used again. Must be called on the main thread.
   */
  @SuppressLint("VisibleForTests")
  public static void enableHardwareBitmaps() {
    Util.assertMainThread();
    HardwareConfigState.getInstance().unblockHardwareBitmaps();
  }

  /**
   * Returns a directory with a default name in the private cache directory of the application to
   * use to store retrieved media and thumbnails.
   *
   * @param context A context.
   * @see #getPhotoCacheDir(Context, String)
   */
  @androidx.annotation.Nullable
  public static File getPhotoCacheDir(Context context) {
    return Glide.getPhotoCacheDir(context, "image_manager_disk_cache");
  }
  /**
   * Returns a directory with the given name in the private cache directory of the application to
   * use to store retrieved media and thumbnails.
   *
   * @param context A context.
   * @param cacheName The name of the subdirectory in which to store the cache.
   * @see #getPhotoCacheDir(Context)
   */
  @androidx.annotation.Nullable
  public static File getPhotoCacheDir(Context context, String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  /**
   * Begin a load with Glide that will be tied to the given fragment.
   */
  @Deprecated
  public static GlideRequests with(Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * Begin a load with Glide that will be tied to the given fragment.
   */
  public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * Find the {@link RequestManager} for the fragment that contains the given View, or else for
   * its enclosing {@link android.app.Activity}. Off the main thread or without an activity the
   * application context is used.
   *
   * @param view A View in a hierarchy.
   * @return A RequestManager used to start a load.
   */
  public static GlideRequests with(View view) {
    return (GlideRequests) Glide.with(view);
  }

  /**
   * Begin a load with Glide that will be tied to the given {@link Activity}.
   *
   * @param activity The activity to use.
   * @return A RequestManager for the top level activity that can be used to start a load.
   */
  public static GlideRequests with(Activity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  /**
   * Begin a load with Glide that will be tied to the given {@link FragmentActivity}.
   *
   * @param activity The activity to use.
   * @return A RequestManager for the top level fragment activity that can be used
   *         to start a load.
   */
  public static GlideRequests with(FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }


  public static GlideRequests with(Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
