package unnamed

/**
 * Thrown by BarcodeRenderer when its content cannot be written in the format asked for.
 */
class BarcodeException(message: String?, cause: Throwable? = null) : Exception(message, cause)
