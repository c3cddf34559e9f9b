/*
 * Checks how VersionRange parses "major,minor" specs: valid pairs read back and print unchanged,
 * malformed ones throw a SlicException with one status, and null throws one with another.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.LOG;
import static com.lanretro.slic.TestLicenses.assertStatus;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** VersionRange, the "a,n" spec of a feature's warning and grace days. */
public class VersionRangeTest {

  @Test
  public void parses() throws Exception {
    VersionRange range = new VersionRange("1,30", LOG);
    assertEquals(1, range.getMajor());
    assertEquals(30, range.getMinor());
    assertEquals("1,30", range.toString());
    assertEquals(0, new VersionRange("0,0", LOG).getMajor());
  }

  @Test
  public void refuses() throws Exception {
    // A major of 2 and negative parts are refused, along with a wrong separator, letters and a
    // missing minor.
    for (String spec : new String[] { "2,5", "-1,5", "1,-1", "1;5", "a,b", "1," }) {
      assertStatus(-2147483627, () -> new VersionRange(spec, LOG));
    }
    assertStatus(-2147483644, () -> new VersionRange(null, LOG));
  }
}
