/*
 * Two asynchronous Retrofit GET calls, for domain and alert data, each answered as an untyped
 * RequestResult.
 */
package com.ralvebex.androidlingshangmen.api;

import retrofit.Callback;
import retrofit.http.GET;

public interface DOMAINREST {

     /*
     * 获取域名
     * */
    @GET("/DomainApi/getDomain")
    void getDomain(Callback<RequestResult<?>> result);

    /*
      * 升级信息
     */
    @GET("/AlertApi/getAlert")
    void getAlert(Callback<RequestResult<?>> result);
}
