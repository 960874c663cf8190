package com.dorrerix.flutter.sdk.flutter_sdk_base.service

/** The file that the last recording ended with (a null path: it ended without one); none after clear(). */
class FilePathHolder {
    class FilePathResult(val filePath: String?)

    @Volatile
    var lastResult: FilePathResult? = null
        private set

    fun getResult(): FilePathResult = lastResult ?: FilePathResult(null)

    fun setFilePath(path: String?) {
        lastResult = FilePathResult(path)
    }

    fun clear() {
        lastResult = null
    }
}
