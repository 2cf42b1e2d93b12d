package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Copies made by the Place(Place) constructor share the same fetchedAt Date object as their
 * source.
 */
public final class Place
{

   public String sentence;
   public int hits = 0;
   public int satellites = 0;
   public int time;
   public String altitude = "null";
   private String name;
   private String category;
   private int count;
   public Date fetchedAt;

   public long latitude;
   public long longitude;

   private long speed;
   public String note = "null";
   public String description = "null";

   public Place() {
   }

   // time: the fix time, the RMC hhmmss field as a number
   public Place(String sentence, int time, String name, String category, int count,
         long latitude, long longitude, long speed, String note, String desc)
   {
      this.sentence = sentence;
      this.time = time;
      this.name = name;
      this.category = category;
      this.count = count;
      this.fetchedAt = Calendar.getInstance().getTime();

      this.latitude = latitude;
      this.longitude = longitude;

      this.speed = speed;
      this.note = note;
      this.description = desc;
   }

   /**
    * Only sentence, time, hits, name, category, count, fetchedAt and position are copied; satellites,
    * altitude, speed, note and description keep their field defaults.
    */
   public Place(Place an) {
      this.sentence = an.sentence;
      this.time = an.time;
      this.hits = an.hits;
      this.name = an.name;
      this.category = an.category;
      this.count = an.count;
      this.fetchedAt = an.fetchedAt;
      this.latitude = an.latitude;
      this.longitude = an.longitude;
   }

   /* Returns true if this and another place have the same name and type.
    */
   public final boolean sameNameAndType(Place place) {
      // Throws NullPointerException when name or category is null, as after the no-argument
      // constructor.
      return (name.equals(place.name) && category.equals(place.category));
   }

   public final String toString() {
      if (name.length() > 0) {
         return name + ", " + category + ", " + count;
      } else {
         return "Unknown";
      }
   }

   public final long getSpeed() {
      return Decimal.multiply(new Decimal("1.88").value, speed);
   }
   public final String latitudeText() {
      return Decimal.formatFixed(latitude, 4);
   }
   public final String longitudeText() {
      return Decimal.formatFixed(longitude, 4);
   }
   // speed text cut to one digit after the decimal point
   public final String speedText() {
      // If the text has no '.', indexOf returns -1 and only the first character is kept.
      String text = Decimal.formatFixed(getSpeed(), 2);
      int decimal = text.indexOf('.');
      return text.substring(0, decimal + 2);
   }
}
/* vim: set ts=3 et sts=3 sw=3: */
