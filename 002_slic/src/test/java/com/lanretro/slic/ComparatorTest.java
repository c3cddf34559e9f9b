/*
 * Checks the sort orders of EndDateComparator and StartDateComparator. Each test builds feature
 * licenses whose date field is set by reflection, sorts a list of four, and compares the sorted
 * dates with expected millisecond values, where null stands for a missing date.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.feature;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The orders of the two comparators: EndDateComparator by activation date, missing first;
 * StartDateComparator by expiration date, missing last.
 */
public class ComparatorTest {

  // license dates cannot be loaded while TimeFormats' pattern is blank, so they are set here
  private static FeatureLicense dated(String field, Long time) throws Exception {
    FeatureLicense feature = feature("<feature>AV</feature>");
    // Reflection writes the private field without loading a date from XML; the name must match a
    // FeatureLicense field, or getDeclaredField throws NoSuchFieldException.
    Field date = FeatureLicense.class.getDeclaredField(field);
    date.setAccessible(true);
    date.set(feature, null == time ? null : new Date(time));
    return feature;
  }

  private static void assertSorts(String field, java.util.Comparator<FeatureLicense> order,
      Long... expected) throws Exception {
    // The input order 20, null, 10, 30 is unsorted, so a comparator that left the list alone, or
    // placed null wrongly, fails the assertions below.
    List<FeatureLicense> features = Arrays.asList(dated(field, 20L), dated(field, null),
        dated(field, 10L), dated(field, 30L));
    Collections.sort(features, order);
    for (int i = 0; i < expected.length; i++) {
      Date date = "activationDate".equals(field) ? features.get(i).getActivationDate()
          : features.get(i).getExpirationDate();
      assertEquals(expected[i], null == date ? null : Long.valueOf(date.getTime()));
    }
  }

  @Test
  public void endDateComparatorOrdersByActivation() throws Exception {
    assertSorts("activationDate", EndDateComparator.getInstance(), null, 10L, 20L, 30L);
    // Two features with the same date must compare as 0.
    assertEquals(0, EndDateComparator.getInstance().compare(dated("activationDate", 5L),
        dated("activationDate", 5L)));
  }

  @Test
  public void startDateComparatorOrdersByExpiration() throws Exception {
    assertSorts("expirationDate", StartDateComparator.getInstance(), 10L, 20L, 30L, null);
  }
}
