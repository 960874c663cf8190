/*
 * Answers a startScreenCapture message. onSuccess adds null to the handler's empty list and
 * replies [null]. onError replies with MediaCaptureApi.wrapError's three-entry list instead of
 * that list.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

/** 异步开始屏幕录制回调 */
public class ScreenCaptureReply implements MediaCaptureApi.VoidResult {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public ScreenCaptureReply(ArrayList list,BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onSuccess() {
    list.add(0, null);
    reply.reply(list);
  }

  @Override
  public void onError(Throwable exception) {
    ArrayList<Object> errorList = MediaCaptureApi.wrapError(exception);
    reply.reply(errorList);
  }
}
