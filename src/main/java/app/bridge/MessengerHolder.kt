package app.bridge

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.FileLinkerPigeon.FileLinkerApi
import km.c_2

abstract class MessengerHolder {
    companion object{
        private lateinit var bridge:FileLinkerApi

        /**
         * Throws UninitializedPropertyAccessException if called before init; calling init again
         * swaps the instance.
         */
        fun getBridge(): FileLinkerApi {
            return bridge
        }

        fun init(argBinaryMessenger: c_2){
            this.bridge = FileLinkerApi(argBinaryMessenger)
        }
    }
}
