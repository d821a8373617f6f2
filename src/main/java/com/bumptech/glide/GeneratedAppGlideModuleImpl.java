/*
 * Glide's generated application module, which forwards Glide's setup calls to a single
 * OkHttpGlideModule and fixes the request manager type that Glide hands out.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.prisario.livetv.GlideRequests;
import com.prisario.livetv.OkHttpGlideModule;

/**
 * The module Glide looks up by this name: it runs OkHttpGlideModule and makes Glide hand out
 * GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Created once in the constructor, and every options and components call is forwarded to it.
   */
  private final OkHttpGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new OkHttpGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // False, so Glide reads no modules from the manifest, and the forwarding in this class is the
    // only module configuration.
    return false;
  }

  @Override
  @NonNull
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Glide builds each request manager through this factory, so Glide.with returns GlideRequests.
    return GlideRequests::new;
  }
}
