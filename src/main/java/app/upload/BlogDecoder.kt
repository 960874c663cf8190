package app.upload

import java.io.File
import java.nio.ByteBuffer

/**
 * Reads the app log's binary form (.blog, written by AppLogger): records of a 4-byte big-endian
 * length and that many UTF-8 bytes. A record cut short at the end is left out.
 */
object BlogDecoder {
    /** Writes the first length bytes of content as text, one record a line, to out (after its text when append). */
    fun decode(content: ByteArray, length: Int, out: File, append: Boolean) {
        val buffer = ByteBuffer.wrap(content, 0, length)
        val text = StringBuilder()
        while (buffer.remaining() >= 4) {
            val size = buffer.int
            if (size < 0 || size > buffer.remaining()) break
            val record = ByteArray(size).also { buffer.get(it) }
            text.append(String(record, Charsets.UTF_8)).append('\n')
        }
        if (append) out.appendText(text.toString()) else out.writeText(text.toString())
    }

    /** One record of the format that decode reads. */
    fun encode(line: String): ByteArray {
        val bytes = line.toByteArray(Charsets.UTF_8)
        return ByteBuffer.allocate(4 + bytes.size).putInt(bytes.size).put(bytes).array()
    }
}
