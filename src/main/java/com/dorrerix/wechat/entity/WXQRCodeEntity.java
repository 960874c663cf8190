package com.dorrerix.wechat.entity;

/** The back end's signature for a WeChat QR login (DiffDevOAuth.auth). */
public final class WXQRCodeEntity {
    private String nonceStr = "";
    private String timestamp = "";
    private String signature = "";

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSignature() {
        return signature;
    }
}
