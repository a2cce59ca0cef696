/*
 * XORs each byte of text with key byte i mod key size, reusing the key in a cycle; with a 3-byte
 * key, index 5 uses key byte 2.
 */
package app.util2

object XorUtil {
fun xor(keyArray: ByteArray, text: ByteArray): ByteArray {
    val result = ByteArray(text.size)
    text.size.let { length ->
        var i = 0
        while (i < length) {
            /// 循环使用密钥 key
            result[i] = (keyArray[i % keyArray.size].toInt() xor text[i].toInt()).toByte()
            i++
        }
    }
    return result
}
}
