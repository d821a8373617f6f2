package com.prisario.livetv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.GeneratedAppGlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import bitmap.FontRequestCallbackHolder;
import collection.ArrayMap;
import manager.RequestManagerRetriever;
import util.Preconditions;
import util.Util;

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
    synchronized (Glide.class) {
      if (Glide.glide != null) {
        Glide.tearDown();
      }
      Glide.glide = glide;
    }
  }

  /**
   * Initializes the singleton from the given builder, tearing down any existing one first.
   */
  @SuppressLint("VisibleForTests")
  public static void init(@androidx.annotation.NonNull Context context,
      @androidx.annotation.NonNull GlideBuilder options) {
    GeneratedAppGlideModule annotationGeneratedModule = Glide.getAnnotationGeneratedGlideModules(context);
    synchronized (Glide.class) {
      if (Glide.glide != null) {
        Glide.tearDown();
      }
      Glide.initializeGlide(context, options, annotationGeneratedModule);
    }
  }

  /**
   * Allows hardware bitmaps to be used again. Must be called on the main thread.
   */
  @SuppressLint("VisibleForTests")
  public static void enableHardwareBitmaps() {
    FontRequestCallbackHolder state = FontRequestCallbackHolder.getInstance();
    Util.assertMainThread();
    state.hardwareBitmapsAllowed.set(true);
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
    return (GlideRequests) Glide.getRetriever(fragment.getActivity()).get(fragment);
  }

  /**
   * Begin a load with Glide that will be tied to the given fragment.
   */
  public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) Glide.getRetriever(fragment.h()).get(fragment);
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
    RequestManagerRetriever manager = Glide.getRetriever(view.getContext());
      RequestManager requestManager;
      if (Util.isOnBackgroundThread()) {
      requestManager = manager.get(view.getContext().getApplicationContext());
    } else {
      Preconditions.checkNotNull(view.getContext(), "Unable to obtain a request manager for a view without a Context");
      Activity activity = RequestManagerRetriever.findActivity(view.getContext());
      if (activity == null) {
        requestManager = manager.get(view.getContext().getApplicationContext());
      } else if (activity instanceof FragmentActivity) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        ArrayMap<View, androidx.fragment.app.Fragment> fragmentMap = manager.tempViewToSupportFragment;
        fragmentMap.clear();
        RequestManagerRetriever.findAllSupportFragmentsWithViews(fragmentActivity.getSupportFragmentManager().c.G(), fragmentMap);
        View parent = fragmentActivity.findViewById(android.R.id.content);
        androidx.fragment.app.Fragment fragment = null;
        while (!view.equals(parent) && (fragment = fragmentMap.getOrDefault(view, null)) == null && view.getParent() instanceof View) {
          view = (View) view.getParent();
        }
        fragmentMap.clear();
        if (fragment != null) {
          requestManager = manager.get(fragment);
        } else {
          requestManager = manager.get(fragmentActivity);
        }
      } else {
        ArrayMap<View, android.app.Fragment> fragmentMap = manager.tempViewToFragment;
        fragmentMap.clear();
        manager.findAllFragmentsWithViews(activity.getFragmentManager(),  fragmentMap);
        View parent = activity.findViewById(android.R.id.content);
        android.app.Fragment fragment = null;
        while (!view.equals(parent) && (fragment = fragmentMap.getOrDefault(view, null)) == null && view.getParent() instanceof View) {
          view = (View) view.getParent();
        }
        fragmentMap.clear();
        if (fragment == null) {
          requestManager = manager.get(activity);
        } else {
          requestManager = manager.get(fragment);
        }
      }
    }
    return (GlideRequests) requestManager;
  }

  /**
   * Begin a load with Glide that will be tied to the given {@link Activity}.
   *
   * @param activity The activity to use.
   * @return A RequestManager for the top level activity that can be used to start a load.
   */
  public static GlideRequests with(Activity activity) {
    return (GlideRequests) Glide.getRetriever(activity).get(activity);
  }

  /**
   * Begin a load with Glide that will be tied to the given {@link FragmentActivity}.
   *
   * @param activity The activity to use.
   * @return A RequestManager for the top level fragment activity that can be used
   *         to start a load.
   */
  public static GlideRequests with(FragmentActivity activity) {
    return (GlideRequests) Glide.getRetriever(activity).get(activity);
  }


  public static GlideRequests with(Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
