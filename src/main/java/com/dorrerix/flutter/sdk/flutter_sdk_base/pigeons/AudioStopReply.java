package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import km.b_2;

/** 异步停止音频录制回调 */
public class AudioStopReply implements MediaCaptureApi.ResultCallback {
    public final ArrayList list;
    public final b_2.e_2 reply;

    public AudioStopReply(ArrayList list,b_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }

    /**
     * The value must be a String or null; otherwise the cast throws before anything is sent.
     */
    @Override
    public void onValue(Object value) {
        sendString((String) value);
    }

    /**
     * The error reply is built fresh from the exception and never uses the shared list.
     */
    @Override
    public void onError(Throwable exception) {
        ArrayList<Object> errorList = MediaCaptureApi.wrapError(exception);
        reply.a(errorList);
    }

    /**
     * Puts the string at index 0, so Flutter sees a one-element success reply.
     */
    public void sendString(String string) {
        list.add(0, string);
        reply.a(list);
    }
}
