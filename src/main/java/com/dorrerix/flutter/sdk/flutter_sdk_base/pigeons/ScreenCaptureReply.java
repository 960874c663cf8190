package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import km.b_2;

/** 异步开始屏幕录制回调 */
public class ScreenCaptureReply implements MediaCaptureApi.VoidResult {
  public final ArrayList list;
  public final b_2.e_2 reply;

  public ScreenCaptureReply(ArrayList list,b_2.e_2 reply) {
    this.list = list;
    this.reply = reply;
  }

  /**
   * The success reply is the one-element list [null].
   */
  @Override
  public void onSuccess() {
    list.add(0, null);
    reply.a(list);
  }

  /**
   * The error reply is a new three-element list; the shared list is left untouched.
   */
  @Override
  public void onError(Throwable exception) {
    ArrayList<Object> errorList = MediaCaptureApi.wrapError(exception);
    reply.a(errorList);
  }
}
