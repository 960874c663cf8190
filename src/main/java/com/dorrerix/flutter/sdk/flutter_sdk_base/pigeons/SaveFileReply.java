/*
 * Answers a saveFileToUser message with the value given to onValue, cast to Boolean and sent as
 * the single entry, so onValue(true) replies [true].
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

/** 异步保存文件回调 */
public class SaveFileReply implements CommonApi.ObjectResult {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public SaveFileReply(ArrayList list,BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onValue(Object value) {
    // Anything other than a Boolean or null fails this cast.
    sendBoolean((Boolean) value);
  }

  public void sendBoolean(Boolean boolean1) {
    list.add(0, boolean1);
    reply.reply(list);
  }
}
