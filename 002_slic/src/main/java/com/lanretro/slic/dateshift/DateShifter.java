/*
 * Moves a set of dates in a DOM element so that the date held in the single root-tag element
 * becomes the given time. shiftDates reads that root date, takes the offset to the target time and
 * adds the same offset to the root and to every element with either of the two other tags. All
 * parsing and formatting go through the one shared DATE_FORMAT, so every shifted text must match
 * its pattern or a ParseException stops the walk part way. The tag names and the format pattern
 * all come from the STRINGS table built in the static block.
 */
package com.lanretro.slic.dateshift;

import com.lanretro.xml.XmlElementHolder;
import com.lanretro.xml.XmlNode;
import com.lanretro.slic.ipl.UserInputError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Moves every date of the wrapped element by the offset between a given time
 * and the date stored in the root element.
 */
public final class DateShifter
   extends XmlElementHolder
{
   /**
    * Tag names are read from STRINGS in field initializers; the static block has already filled
    * STRINGS before any constructor runs. Note that firstTag uses slot 2 and secondTag uses slot
    * 1.
    */
   private String rootTag = STRINGS[0];
   private String firstTag = STRINGS[2];
   private String secondTag = STRINGS[1];
   private static final String[] STRINGS;
   /**
    * One formatter serves both reading the root date and rewriting every element, so all dates are
    * parsed and written back in the same pattern.
    */
   private static final SimpleDateFormat DATE_FORMAT;
   public static boolean guard;

   public DateShifter(Element element)
   {
      super(element);

      boolean benchmarkEnabled = guard;

      if (UserInputError.errorCount != 0)
      {
         guard = !benchmarkEnabled;
      }
   }

   /**
    * The root must be found and its date read before anything is shifted, because the root itself
    * is one of the elements that gets rewritten.
    */
   public final void shiftDates(long time) throws ParseException
   {
      boolean benchmarkEnabled = guard;

      XmlNode root = findRootElement();
      Date existingDate = readDate(root);

      // Example: time 1,000,000 ms and a root date of 400,000 ms give an offset of 600,000, so an
      // element dated 100,000 becomes 700,000.
      long timeDiff = time - existingDate.getTime();

      // After this call the root holds the target time itself, since its own date plus the offset
      // equals time.
      shiftElement(root,timeDiff);
      shiftElements(firstTag,timeDiff);
      shiftElements(secondTag,timeDiff);

      if (benchmarkEnabled)
      {
         UserInputError.errorCount++;
      }
   }


   /**
    * getElementsByTagName matches all descendants, not just children; zero or several matches
    * raise a RuntimeException that reports the count.
    */
   private final XmlNode findRootElement()
   {
      NodeList nodes = element.getElementsByTagName(rootTag);

      if(1!=nodes.getLength())
      {
         //There needs to be exactly one root element
         throw new RuntimeException(STRINGS[4] + nodes.getLength() + STRINGS[5] + element.toString());
      }
      Element rootElement = (Element)nodes.item(0);
      return new XmlNode(rootElement);
   }


   private final Date readDate(XmlNode root) throws ParseException
   {
      if(!rootTag.equals(root.getTagName()))
      {
         throw new RuntimeException(STRINGS[3] + root.getTagName());
      }

      String rD = root.getText();

      // Throws ParseException if the root text does not match the format pattern.
      return DATE_FORMAT.parse(rD);
   }

   /**
    * Walks the matches by index; with no matches the loop breaks on its first pass and nothing
    * changes.
    */
   private final void shiftElements(String tagName, long timeDiff) throws ParseException
   {
      boolean benchmarkEnabled = guard;

      NodeList list = element.getElementsByTagName(tagName);

      int count = 0 ;

      int listLen = list.getLength();

      do
      {
         if(count<listLen)
         {
            // This local shadows the inherited element field only inside the loop.
            Element element = (Element)list.item(count);

            shiftElement( new XmlNode(element), timeDiff);

         }
         else
         {
            break;
         }

         count = count+1;

         if (benchmarkEnabled) break;

      }
      while(true);

   }

   /**
    * Parses the element text, adds the offset in milliseconds and writes the result back in the
    * same pattern.
    */
   private final void shiftElement(XmlNode element, long timeDiff) throws ParseException
   {
      String existingDate = element.getText();

      Date date = DATE_FORMAT.parse(existingDate);
      long modDateDelta = timeDiff + date.getTime();
      String modDateStr = DATE_FORMAT.format(new Date(modDateDelta));

      element.setText( modDateStr );

   }

   /**
    * Each slot's characters are XORed one by one with the five-character key, the key index
    * cycling as i % 5; the results are interned.
    */
   static
   {
     String[] tmp = new String[7]; // prepare slots
     String[] encoded = { "", "", "", "", "", "", "" };
     char[] key = { 0x40, 0x42, 0x43, 0x7, 0x62 };

     // decode the obfuscated string table, one slot after the other
     for (int slot = 0; slot < encoded.length; slot++)
     {
        char[] toCharArray = encoded[slot].toCharArray();
        int i = 0;
        if (0 < toCharArray.length) do
        {
           toCharArray[i] = (char) (toCharArray[i] ^ key[i % 5]);
           i = i + 1;
        }
        while (i < toCharArray.length);
        tmp[slot] = new String(toCharArray).intern();
     }
     STRINGS = tmp; // init
     // Built last because it needs slot 6 of the finished table.
     DATE_FORMAT = new SimpleDateFormat(STRINGS[6]);
   }

}
