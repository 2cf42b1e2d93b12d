package unnamed;

import java.io.IOException;

public abstract class ResponseReader {
   public boolean active = true;

   public final ParseEvent expectReply(int type,
         String preScan, String postScan) throws IOException {
      if (isReply(type, preScan, postScan)) {
         return readReply();
      } else {
         // The exception carries the index of the unmatched reply, which is still unread.
         throw new ParseException(
            "unexpected: " + peekReply(), null, peekReply().index, -1);
      }
   }

   public final boolean isReply(int type,
         String preScan, String postScan) throws IOException{
      ParseEvent reply = peekReply();
      // A null preScan or postScan matches anything; preScan is compared with the content and
      // postScan with the key.
      return reply.type == type
         && (preScan == null || preScan.equals(reply.getContent()))
         && (postScan == null || postScan.equals(reply.getKey()));
   }

   public abstract ParseEvent peekReply() throws IOException;
   public abstract ParseEvent readReply() throws IOException;
}
/* vim: set ts=3 et sts=3 sw=3: */
