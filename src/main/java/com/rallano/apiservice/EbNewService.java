package com.rallano.apiservice;

import com.rallano.httputils.UrlManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services on the rest host chosen by UrlManager.whichPackage. The API methods
 * return Call, so no call adapter is registered; replies are parsed with Gson.
 */
public class EbNewService {

    public static <S> S createRetrofitService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlManager.INSTANCE.getRestUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
