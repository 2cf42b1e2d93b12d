package unnamed;

import java.io.IOException;

public abstract class ParseEventReader {
   public boolean active = true;

   public final ParseEvent expectEvent(int type,
         String namespace, String name) throws IOException {
      if (isNextEvent(type, namespace, name)) {
         return readEvent();
      } else {
         // The exception carries the index of the unmatched event, which is still unread.
         throw new ParseException(
            "unexpected: " + peekEvent(), null, peekEvent().index, -1);
      }
   }

   public final boolean isNextEvent(int type,
         String namespace, String name) throws IOException{
      ParseEvent event = peekEvent();
      // A null namespace or name matches anything; namespace is compared with the content and
      // name with the key.
      return event.type == type
         && (namespace == null || namespace.equals(event.getContent()))
         && (name == null || name.equals(event.getKey()));
   }

   public abstract ParseEvent peekEvent() throws IOException;
   public abstract ParseEvent readEvent() throws IOException;
}
/* vim: set ts=3 et sts=3 sw=3: */
