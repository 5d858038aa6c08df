/*
 * Turns any request object into JSON with a new Gson instance on each call and wraps the text as
 * an application/json OkHttp request body.
 */
package com.zenbeto.ngdes.apis;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class MGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    @Override
    public RequestBody convert(T value) {
        Gson gson = new Gson();
        String strValue = gson.toJson(value);
        return RequestBody.create(MediaType.parse("application/json"), strValue);
    }
}
