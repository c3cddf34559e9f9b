/*
 * Checks LicenseStore.load and the feature parsing it depends on. A file with several licenses
 * gives one entry per license, in file order, and malformed text or feature values make load throw
 * a SlicException whose status is compared. The feature helper parses a single license without a
 * store, so valid values can be read back directly.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.LOG;
import static com.lanretro.slic.TestLicenses.assertStatus;
import static com.lanretro.slic.TestLicenses.feature;
import static com.lanretro.slic.TestLicenses.file;
import static com.lanretro.slic.TestLicenses.license;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Loading license XML into a store, and what loading refuses. */
public class LicenseLoadingTest {

  private static void assertLoadRefused(int status, String featureChildren) throws Exception {
    // A new store is made for each call, so nothing from an earlier refusal is left behind for the
    // next one.
    assertStatus(status, () -> new LicenseStore(LOG).load(file(license("S1", "1", featureChildren))));
  }

  @Test
  public void loadsEachLicenseOfAFile() throws Exception {
    LicenseStore store = new LicenseStore(LOG);
    store.load(file(license("S1", "1", "<feature>AV</feature>"),
        license("S2", "1", "<feature>FW</feature>")));
    assertEquals(2, store.getEntries().size());
    // Index 1 is the second license in the file; its serial number is read back through an
    // attribute lookup.
    assertEquals("FW", store.getEntries().get(1).getChildren().getFirst().getFeatureName());
    assertEquals("S2", store.getEntries().get(1).resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID));
  }

  @Test
  public void refusesText() throws Exception {
    assertStatus(-2147483644, () -> new LicenseStore(LOG).load(""));
    assertStatus(-2147483632, () -> new LicenseStore(LOG).load("<licenses><license>"));
  }

  @Test
  public void version() throws Exception {
    assertEquals(12.5, feature("<version>12.5</version>").getVersion(), 0.0);
    assertLoadRefused(-2147483627, "<version>twelve</version>");
  }

  @Test
  public void meterCount() throws Exception {
    assertEquals(Long.MAX_VALUE, feature("<meterCount>unlimited</meterCount>").getMeterCount());
    assertEquals(25, feature("<meterCount>25</meterCount>").getMeterCount());
    // A negative count loads as 0 and "unlimited" as Long.MAX_VALUE, while a blank or non-numeric
    // count makes the whole load fail.
    assertEquals(0, feature("<meterCount>-5</meterCount>").getMeterCount());
    assertLoadRefused(-2147483627, "<meterCount>many</meterCount>");
    assertLoadRefused(-2147483627, "<meterCount> </meterCount>");
  }

  @Test
  public void seatLimit() throws Exception {
    feature("<seats>3</seats>");
    // A seat limit of 0 is refused with the same status as a non-numeric one.
    assertLoadRefused(-2147483627, "<seats>0</seats>");
    assertLoadRefused(-2147483627, "<seats>x</seats>");
  }

  @Test
  public void dateElementsStopAtBlankDatePattern() throws Exception {
    // TimeFormats' date pattern is blank, so no date parses
    assertLoadRefused(-2147483627, "<startDate>2024-01-01</startDate>");
    assertLoadRefused(-2147483627, "<endDate>2030-01-01</endDate>");
  }

  @Test
  public void missingFeature() throws Exception {
    String noFeature = file("<license signature=\"\"><serialNumber>S1</serialNumber></license>");
    // validateLicense reports through a result value instead of throwing: a license with no
    // feature element gives FEATURE_NOT_FOUND, and unparsable text gives PARSE_FAILED.
    assertEquals(LicenseValidationResult.FEATURE_NOT_FOUND, LicenseLoader.validateLicense(null,
        null, 0.0, noFeature, new CheckContext(0), null, LOG));
    assertEquals(LicenseValidationResult.PARSE_FAILED, LicenseLoader.validateLicense(null,
        null, 0.0, "<licenses>", new CheckContext(0), null, LOG));
  }
}
