/*
 * Gives Retrofit Gson converters that all share one Gson instance. For each request or response
 * type, it looks up Gson's TypeAdapter for that type. It wraps that adapter in
 * CustomGsonRequestBodyConverter or CustomGsonResponseBodyConverter. Neither method returns null,
 * so this factory takes every type Retrofit asks it about.
 */
package com.fenretix.sdk.wepay.net.factory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Plain Gson converters: beans to JSON bodies and JSON answers to beans. */
public final class CustomGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * This is the only way to build the factory, since the constructor is private. Its Gson has
     * default settings: field names go out unchanged, and null fields such as an unset token are
     * left out of the JSON.
     */
    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new CustomGsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new CustomGsonRequestBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
