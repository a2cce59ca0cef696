/*
 * Opens RstPage from any Context, passing title, subtitle and the isConn flag as intent extras.
 */
package app.ads

import android.content.Context
import android.content.Intent
import com.snail.main.RstPage

internal fun Context.startResultPage(title: String, subTitle: String, isConn: Boolean) {
    val intent = Intent(this, RstPage::class.java)
    intent.putExtra("title", title)
    intent.putExtra("subtitle", subTitle)
    intent.putExtra("isConn", isConn)
    startActivity(intent)
}
