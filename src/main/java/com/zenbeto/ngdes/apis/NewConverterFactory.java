/*
 * Supplies Retrofit with one request converter and one response converter, both returned for every
 * type and annotation set. Because neither method ever returns null, Retrofit never falls through
 * to a converter factory added after this one.
 */
package com.zenbeto.ngdes.apis;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Bodies go out as Gson JSON, and responses come back as the raw InputStream, unparsed.
 */
public class NewConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new MGsonResponseBodyConverter<>();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new MGsonRequestBodyConverter<>();
    }
}
