/*
 * Answers an openSystemFileSharing message once the implementation calls onSuccess: it inserts
 * null into the handler's empty list and replies [null].
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

/** 打开系统文件分享回调 */
public class FileSharingReply implements CommonApi.VoidResult {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public FileSharingReply(ArrayList list,BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onSuccess() {
        list.add(0, null);
        reply.reply(list);
    }
}
