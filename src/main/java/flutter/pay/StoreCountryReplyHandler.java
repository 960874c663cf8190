/*
 * Answers getStoreCountryCode. The String passed to reply becomes element 0 of the list from
 * PayHostApi.setUp, and that one-element list is the channel's reply.
 */
package flutter.pay;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;

public class StoreCountryReplyHandler implements PayPigeon.Reply {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
  
    public StoreCountryReplyHandler(ArrayList list, BasicMessageChannel.Reply reply) {
      this.list = list;
      this.reply = reply;
    }

    public void complete(String output) {
      list.add(0, output);
      reply.reply(list);
    }

    @Override
    public void reply(Object reply) {
      this.complete((String) reply);
    }

}
