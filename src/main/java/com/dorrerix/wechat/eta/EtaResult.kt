/*
 * Holds an immutable payment outcome built through the factory functions, because the constructor
 * is internal; isSuccess is true exactly when status is ResultCode.SUCCESS.
 */
package com.dorrerix.wechat.eta

import applet.ResultCode

/** ETA 支付结果：状态 + 业务 code + msg。 */
data class EtaResult internal constructor(
    val status: ResultCode,
    val code: Int,
    val msg: String,
) {
    val isSuccess: Boolean get() = status == ResultCode.SUCCESS

    override fun toString(): String = "EtaResult(status=$status, code=$code, msg=$msg)"

    companion object ResultFactory {
        /** 失败结果；message 为空白时使用默认文案。 */
        fun fail(code: Int, message: String): EtaResult =
            EtaResult(
                ResultCode.FAIL,
                code,
                message.ifBlank { "支付失败" },
            )
        /**
         * A cancellation also has FAIL status, so isSuccess is false; only code 1001 tells it
         * apart from other failures.
         */
        fun cancelled(): EtaResult = EtaResult(ResultCode.FAIL, 1001, "取消支付")
        fun success(): EtaResult = EtaResult(ResultCode.SUCCESS, 0, "支付成功")
    }
}
