/*
 * Runs FeatureLicense.checkLicense against a License request built from the same feature, with a
 * chosen name, version and CheckContext option, and asserts the returned status: 0 when the check
 * passes, a negative status otherwise.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.feature;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The CheckContext option bits of FeatureLicense.checkLicense, short of the signature bit. */
public class FeatureLicenseCheckTest {

  private static int check(FeatureLicense feature, String name, String version, int option) {
    License asked = new License(feature, null);
    asked.setFeatureName(name);
    asked.setVersion(version);
    return feature.checkLicense(asked, new CheckContext(option));
  }

  @Test
  public void optionOutOfRange() throws Exception {
    FeatureLicense av = feature("<feature>AV</feature>");
    // Options 64 and -1 are both refused, with the same status HostIdTest expects for a null host
    // id string.
    assertEquals(-2147483644, check(av, "AV", "1", 64));
    assertEquals(-2147483644, check(av, "AV", "1", -1));
  }

  @Test
  public void featureName() throws Exception {
    FeatureLicense av = feature("<feature>AV</feature><seats>2</seats>");
    assertEquals(0, check(av, "AV", "1", 32));
    // Option 32 passes a matching name and refuses FW, while in the version test it lets a
    // different version through.
    assertEquals(-2147483629, check(av, "FW", "1", 32));
    // the name is checked first
    assertEquals(-2147483629, check(av, "FW", "1", 33));
  }

  @Test
  public void seatLimitWithoutExpiry() throws Exception {
    assertEquals(-2147483628, check(feature("<feature>AV</feature><seats>2</seats>"), "AV", "1", 1));
    // The feature with a seat limit of 2 is refused under option 1, while one with no seat limit
    // passes even with bit 2 added.
    assertEquals(0, check(feature("<feature>AV</feature>"), "AV", "1", 1 | 2));
  }

  @Test
  public void hostId() throws Exception {
    FeatureLicense locked = feature("<feature>AV</feature><hostId>[1:0a1b2c3d4e5f]</hostId>");
    assertEquals(0, check(locked, "AV", "1", 32));
    // the hex digit table is blank, so no MAC address of this host is found
    assertEquals(-2147483630, check(locked, "AV", "1", 4));
    assertEquals(0, check(feature("<feature>AV</feature>"), "AV", "1", 4));
  }

  @Test
  public void version() throws Exception {
    FeatureLicense av = feature("<feature>AV</feature><version>12.1</version>");
    // Under option 8 the request version must equal the license's 12.1, so 12.2 is refused; a
    // license version of -1 is refused too, and a feature with no version element accepts 99.
    assertEquals(0, check(av, "AV", "12.1", 8));
    assertEquals(-2147483625, check(av, "AV", "12.2", 8));
    assertEquals(0, check(av, "AV", "12.2", 32));
    assertEquals(-2147483625, check(feature("<version>-1</version>"), "AV", "1", 8));
    assertEquals(0, check(feature("<feature>AV</feature>"), "AV", "99", 8));
  }
}
