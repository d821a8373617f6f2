package com.prisario.livetv;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

import okhttp3.HttpUrl;
import playlist.M3UChannelList;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface UpdateService {




    /**
     * The update check at the update_url setting, its callbacks on the main thread. A malformed
     * setting throws IllegalArgumentException.
     */
    static Call<UpdateResponse> checkUpdate(Context context) {
        String updateUrl = context.getString(R.string.update_url);
        // Retrofit needs a base URL ending in "/"; the call itself uses the full URL.
        return new Retrofit.Builder()
                .baseUrl(HttpUrl.get(updateUrl).resolve("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build()
                .create(UpdateService.class)
                .checkUpdate(updateUrl);
    }

    /** The answer's update when it is newer than this build, else null. */
    static UpdateResponse newer(Response<UpdateResponse> response) {
        UpdateResponse update = response.body();
        return response.isSuccessful() && update != null && update.getVersionCode() > BuildConfig.VERSION_CODE ? update : null;
    }

    @GET
    Call<UpdateResponse> checkUpdate(@Url String url);

    @GET
    Call<List<Channel>> getChannels(@Url String url);

    @GET
    Call<M3UChannelList> getM3UChannels(@Url String url);
}
