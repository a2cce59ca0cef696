/*
 * Retrofit converter factory backed by one Gson instance. It claims request bodies only for plain
 * class types on methods without @SkipConverter, and response bodies only for parameterized
 * BaseHttpResult types. It wraps the matching Gson TypeAdapter in RequestConverter or
 * ResponseConverter, and declining with null lets Retrofit ask the next registered factory.
 */
package app.net.convert;

import android.util.Log;

import app.net.SkipConverter;

import com.snail.net.http.entity.BaseHttpResult;

import com.google.gson.TypeAdapter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 能识别 BaseHttpResult / Empty 响应的序列化工厂
 */
public class GsonConverterFactory extends Converter.Factory {

    public final Gson gson;

    public static GsonConverterFactory createDefault() {
        return create(new Gson());
    }

    /**
     * Rejects a null Gson at setup, so the failure shows there rather than at the first
     * conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null){
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == null){
            return null;
        }
        // Parameterized types such as List<Foo> are not Class instances, so they fall through here
        // to other factories.
        if (!(type instanceof Class)) {
            return null;
        }
        // A @SkipConverter annotation on the Retrofit method opts its request out and leaves the
        // body to another converter.
        for (Annotation annotation : methodAnnotations) {
            if (annotation.annotationType() == SkipConverter.class){
                return null;
            }
        }
        Log.e("YSProtoConvertFactory", "requestBodyConverter ->" + type);
        TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new RequestConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // 尝试进行一些判断
        if (type == null){
            return null;
        }
        // A raw BaseHttpResult with no type argument is not a ParameterizedType, so it is declined
        // as well.
        if (!(type instanceof ParameterizedType)){
            return null;
        }
        // every BaseHttpResult answer goes through ResponseConverter, which forces the update on 20004
        if (((ParameterizedType) type).getRawType() != BaseHttpResult.class){
            return null;
        }
        TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new ResponseConverter<>(gson, adapter);
    }
}
