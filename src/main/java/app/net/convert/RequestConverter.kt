/*
 * Serializes a request object to JSON with the supplied Gson adapter, then sends a Base64 text of
 * those JSON bytes after XOR with a key from Core. Retrofit calls convert once per request body,
 * and each call builds its own Buffer and writer, so no state is shared between calls beyond the
 * two fields set by the constructor.
 */
package app.net.convert

import android.util.Base64
import app.util2.XorUtil
import com.github.shadowsocks.Core
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class RequestConverter<T> : Converter<T, RequestBody> {

    private val mediaType = "application/json; charset=UTF-8".toMediaType()
    private val charset = Charset.forName("UTF-8")

    private var gson: Gson? = null
    private var adapter: TypeAdapter<T>? = null

    /**
     * The adapter parameter accepts null, but convert dereferences both fields with !!, so a null
     * adapter fails on the first request.
     */
    constructor(gson: Gson, adapter: TypeAdapter<T>?) {
        this.gson = gson
        this.adapter = adapter
    }

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody? {
        // The Okio Buffer keeps the serialized bytes in memory so they can be taken as one array
        // for the XOR step.
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), charset)
        val jsonWriter = gson!!.newJsonWriter(writer)
        adapter!!.write(jsonWriter, value)
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; reading the bytes
        // before this could miss characters still held by the writer.
        jsonWriter.close()
        // the JSON body is XOR-ed with the request key (minus its first 6 chars) and Base64 encoded
        return RequestBody.create(
            mediaType, Base64.encode(
                XorUtil.xor(
                    Core.publicRequestKey.substring(6).toByteArray(Charsets.UTF_8),
                    buffer.readByteArray()
                ), Base64.DEFAULT
            )
        )
    }

}
