package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import km.b_2;

/** 异步保存文件回调 */
public class SaveFileReply implements CommonApi.ObjectResult {
  public final ArrayList list;
  public final b_2.e_2 reply;

  public SaveFileReply(ArrayList list,b_2.e_2 reply) {
    this.list = list;
    this.reply = reply;
  }

  /**
   * The value must be a Boolean or null; anything else throws ClassCastException before any reply
   * goes out.
   */
  @Override
  public void onValue(Object value) {
    sendBoolean((Boolean) value);
  }

  public void sendBoolean(Boolean boolean1) {
    list.add(0, boolean1);
    reply.a(list);
  }
}
