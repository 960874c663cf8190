/*
 * Answers a stopAudioCapture message. onValue casts the result to String and replies with it as
 * the single entry of the handler's list. onError replies with MediaCaptureApi.wrapError's
 * three-entry list.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

/** 异步停止音频录制回调 */
public class AudioStopReply implements MediaCaptureApi.ResultCallback {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public AudioStopReply(ArrayList list,BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(Object value) {
        sendString((String) value);
    }

    @Override
    public void onError(Throwable exception) {
        ArrayList<Object> errorList = MediaCaptureApi.wrapError(exception);
        reply.reply(errorList);
    }

    /**
     * The handler passes an empty list, so sendString("a") replies ["a"] and sendString(null)
     * replies [null].
     */
    public void sendString(String string) {
        list.add(0, string);
        reply.reply(list);
    }
}
