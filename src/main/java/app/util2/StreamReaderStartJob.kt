/*
 * Holds a reader and a per-line callback, and start passes both to PingStreamReader.readStreamSync
 * and returns its result.
 */
package app.util2

class StreamReaderStartJob(
    private val reader: PingStreamReader,
    private val onLine: (PingEntity) -> Unit,
) {
    fun start() = PingStreamReader.readStreamSync(reader,  onLine)
}
