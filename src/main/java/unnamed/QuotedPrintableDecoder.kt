package unnamed

import org.apache.commons.codec.DecoderException
import org.apache.commons.codec.net.QuotedPrintableCodec

/**
 * Decodes text carried as QUOTED-PRINTABLE (vCard names and display values).
 */
object QuotedPrintableDecoder {
    /** Returns the decoded bytes, or null when the bytes are not valid quoted-printable. */
    fun decode(bytes: ByteArray?): ByteArray? {
        return try {
            QuotedPrintableCodec.decodeQuotedPrintable(bytes)
        } catch (e: DecoderException) {
            null
        }
    }
}
