/*
 * Builds an SSLSocketFactory from a TLS SSLContext set up with the platform's default key and
 * trust managers and a fresh SecureRandom; any exception is swallowed and yields null, so callers
 * must check.
 */
package app.net;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public abstract class SslSockets {
    /**
     * 创建使用系统证书验证的Socket Factory
     */
    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }
}
