package com.prisario.livetv;

import java.util.List;

import playlist.M3UChannelList;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface UpdateService {




    @GET
    Call<UpdateResponse> checkUpdate(@Url String url);

    @GET
    Call<List<Channel>> getChannels(@Url String url);

    @GET
    Call<M3UChannelList> getM3UChannels(@Url String url);
}
