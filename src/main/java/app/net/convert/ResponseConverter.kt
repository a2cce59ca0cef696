/*
 * Turns a response body into T by parsing it as plain JSON text, after first checking it for a
 * forced-update signal. The body is read into a string once, so both the JSONObject check and the
 * adapter parse the same text. The body is closed in finally, whether parsing succeeds or throws.
 */
package app.net.convert

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.snail.main.model.CoreServerManager
import com.snail.main.model.VersionChecker
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Converter
import java.io.IOException

class ResponseConverter<T> : Converter<ResponseBody, T> {

    private var gson: Gson
    private var adapter: TypeAdapter<T>

    constructor(gson: Gson, adapter: TypeAdapter<T>) {
        this.gson = gson
        this.adapter = adapter
    }

    @Throws(IOException::class, JSONException::class)
    override fun convert(value: ResponseBody): T {
        try {
            // bytes() consumes the stream, so the text is kept here for the second parse below.
            val cloned: String = String(value.bytes())

            val jsonObject: JSONObject = JSONObject(cloned)
            // 20004: the server demands a forced update
            if (!jsonObject.isNull("code") && jsonObject.getLong("code") == 20004L) {
                // A missing data key makes getString throw JSONException, which propagates out of
                // convert instead of returning T.
                val versionChecker: VersionChecker? = gson.fromJson(jsonObject.getString("data"), VersionChecker::class.java)
                if (versionChecker != null) {
                    CoreServerManager.handleForceUpdate(versionChecker)
                }
            }


            // Conversion still happens after a forced-update call, so the caller receives T in
            // both cases.
            return adapter.fromJson(cloned)
        } finally {
            value.close()
        }
    }

}
