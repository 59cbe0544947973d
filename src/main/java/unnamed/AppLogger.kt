/*
 * Sends info, debug and error messages to android.util.Log; a null message is logged as the text
 * "null".
 */
package unnamed

import android.util.Log

/**
 * Thin wrapper over android.util.Log.
 */
class AppLogger {
    companion object {
        fun log(tag: String?, msg: String?) {
            Log.i(tag, msg.toString())
        }

        fun debug(tag: String?, msg: String?) {
            Log.d(tag, msg.toString())
        }

        fun error(tag: String?, msg: String?) {
            Log.e(tag, msg.toString())
        }
    }
}
