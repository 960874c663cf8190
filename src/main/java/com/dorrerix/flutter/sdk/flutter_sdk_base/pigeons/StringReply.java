/*
 * Answers a stopScreenCapture message. onValue casts the result to String and replies with it as
 * the single entry. onError replies with MediaCaptureApi.wrapError's three-entry list.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

/** 异步停止屏幕录制回调 */
public class StringReply implements MediaCaptureApi.ResultCallback {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public StringReply(ArrayList list,BasicMessageChannel.Reply reply) {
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
   * Adds at index 0 of the handler's empty list, so sendString(null) replies [null].
   */
  public void sendString(String string) {
    list.add(0, string);
    reply.reply(list);
  }
}
