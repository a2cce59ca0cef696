/*
 * Declares an open class with no members that @Keep protects from shrinking.
 */
package com.snail.net.http.entity

import androidx.annotation.Keep

@Keep
open class Empty
