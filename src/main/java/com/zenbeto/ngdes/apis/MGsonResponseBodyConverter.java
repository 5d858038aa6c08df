/*
 * Returns the response body's raw byte stream, cast unchecked to T, so T must be an InputStream
 * type.
 */
package com.zenbeto.ngdes.apis;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class MGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    @Override
    public T convert(ResponseBody value) throws IOException {
        return (T) value.byteStream();
    }
}
