package network

/** A transport or HTTP-level failure, with a message for the user. */
class ResponseException(message: String) : Exception(message)

/** A business error from the server: its code and message. */
class ServerErrorException(val errorMessage: String, val code: Int) : Exception(errorMessage)

/** A body that could not be decoded into the expected type. */
class JsonParseException(message: String) : Exception(message)
