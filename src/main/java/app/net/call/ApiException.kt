/*
 * Exception raised for unsuccessful results, carrying an ApiStatus code and the server message.
 */
package app.net.call

import android.content.Context

class ApiException(
    val code: ApiStatus,
    override val message: String?,
    context: Context?
) : Exception(message)
