package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.util.ArrayList;

import km.b_2;

/** 打开系统文件分享回调 */
public class FileSharingReply implements CommonApi.VoidResult {
    public final ArrayList list;
    public final b_2.e_2 reply;

    public FileSharingReply(ArrayList list,b_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }

    /**
     * Sends the one-element success reply [null] through the list shared with the handler.
     */
    @Override
    public void onSuccess() {
        list.add(0, null);
        reply.a(list);
    }
}
