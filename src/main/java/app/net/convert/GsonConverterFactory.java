package app.net.convert;

import android.util.Log;

import app.net.SkipConverter;

import com.snail.net.http.entity.BaseHttpResult;
import com.snail.net.http.entity.Empty;

import e.f.e.g0;
import e.f.e.r;

import j.d1;
import j.y0;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import m.k_2;
import m.l_2;
import m.p0;

/**
 * 能识别 BaseHttpResult / Empty 响应的序列化工厂
 */
public class GsonConverterFactory extends k_2 {

    public final r gson;

    public static GsonConverterFactory createDefault() {
        return create(new r());
    }

    public static GsonConverterFactory create(r gson) {
        if (gson == null){
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    public GsonConverterFactory(r gson) {
        this.gson = gson;
    }

    @Override
    public l_2<?, y0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, p0 retrofit) {
        if (type == null){
            return null;
        }
        if (!(type instanceof Class)) {
            return null;
        }
        for (Annotation annotation : methodAnnotations) {
            if (annotation.annotationType() == SkipConverter.class){
                return null;
            }
        }
        Log.e("YSProtoConvertFactory", "requestBodyConverter ->" + type);
        g0<?> adapter = gson.k(e.f.e.k0.a.b(type));
        return new RequestConverter<>(gson, adapter);
    }

    @Override
    public l_2<d1, ?> b(Type type, Annotation[] annotations, p0 retrofit) {
        // 尝试进行一些判断
        if (type == null){
            return null;
        }
        if (!(type instanceof ParameterizedType)){
            return null;
        }
        Type[] types = ((ParameterizedType) type).getActualTypeArguments();
        if (types.length == 0){
            return null;
        }
        if (!(types[0] instanceof Class)){
            return null;
        }
        boolean isConvert = BaseHttpResult.class.isAssignableFrom((Class<?>) types[0]);
        if (!isConvert){
            isConvert = Empty.class.isAssignableFrom((Class<?>) types[0]);
        }
        if (!isConvert){
            return null;
        }
        g0<?> adapter = gson.k(e.f.e.k0.a.b(type));
        return new ResponseConverter<>(gson, adapter);
    }
}
