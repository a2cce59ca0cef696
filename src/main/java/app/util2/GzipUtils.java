/*
 * Decompresses gzip bytes into a String; gunzip fixes the charset to UTF-8.
 */
package app.util2;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 字符串的解压
 */
public abstract class GzipUtils {

	/**
	 * gzip解压缩
	 */
	public static String gunzip(byte[] inStr) {
		return gunzipToString(inStr, "UTF-8");
	}

	public static String gunzipToString(byte[] inStr, String charset) {
		// Null or empty input returns null before any stream is created.
		if (null == inStr || inStr.length == 0) {
			return null;
		}
		String decompressed = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(inStr);
		try (GZIPInputStream ungzip = new GZIPInputStream(in)) {
			byte[] buffer = new byte[256];
			int n;
			// Reads 256-byte chunks until read returns -1. A malformed stream throws IOException,
			// which is logged and leaves the result null.
			while ((n = ungzip.read(buffer)) >= 0) {
				baos.write(buffer, 0, n);
			}
			decompressed = baos.toString(charset);
		} catch (IOException e) {
			Log.e("gzip compress error.", String.valueOf(e.getMessage()));
		} finally {
			try {
				in.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return decompressed;
	}
}
