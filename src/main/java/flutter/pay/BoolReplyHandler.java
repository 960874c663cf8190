/*
 * Sends an isSupport answer back over its channel. complete inserts the Boolean at index 0 of the
 * list created in PayHostApi.setUp and replies with that list; a non-Boolean reply fails the cast.
 */
package flutter.pay;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

public class BoolReplyHandler implements PayPigeon.Reply {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
  
    public BoolReplyHandler(ArrayList list, BasicMessageChannel.Reply reply) {
      this.list = list;
      this.reply = reply;
    }

    public void complete(Boolean output) {
      list.add(0, output);
      reply.reply(list);
    }

    @Override
    public void reply(Object reply) {
      this.complete((Boolean) reply);
    }

}
