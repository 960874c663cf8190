/*
 * Answers a restore call. The PayResult given to reply is cast, put first in the list made by
 * PayHostApi.setUp and sent back, and PayCodec writes it as type 128 with four fields.
 */
package flutter.pay;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

public class RestoreReplyHandler implements PayPigeon.Reply {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
  
    public RestoreReplyHandler(ArrayList list, BasicMessageChannel.Reply reply) {
      this.list = list;
      this.reply = reply;
    }

    public void complete(PayPigeon.PayResult output) {
      list.add(0, output);
      reply.reply(list);
    }

    @Override
    public void reply(Object reply) {
      this.complete((PayPigeon.PayResult) reply);
    }

}
