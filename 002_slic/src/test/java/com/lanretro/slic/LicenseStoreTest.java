/*
 * Checks how LicenseStore tells entries apart by serial number and fulfillment id, which status
 * checkLicense returns when several licenses fail, and how sumDuration reaches the signature check
 * for a feature the store holds but returns 0 for one it does not hold.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.LOG;
import static com.lanretro.slic.TestLicenses.assertStopsInSignatureVerifier;
import static com.lanretro.slic.TestLicenses.file;
import static com.lanretro.slic.TestLicenses.license;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The store's rules for duplicates, for picking the status to report, and meter sums. */
public class LicenseStoreTest {

  private static final String AV = "<feature>AV</feature><version>12.1</version>";

  @Test
  public void sameSerialAndFulfillmentIsADuplicate() throws Exception {
    LicenseStore store = new LicenseStore(LOG);
    store.load(file(license("S1", "1", AV)));
    store.load(file(license("S1", "1", AV)));
    assertEquals(1, store.getEntries().size());
    // The same serial with a new fulfillment id, and a new serial, each count as a new entry,
    // which brings the total to 3.
    store.load(file(license("S1", "2", AV)));
    store.load(file(license("S2", "1", AV)));
    assertEquals(3, store.getEntries().size());
    // verifyAll returns true for a license the store already holds (S1 with fulfillment 2) and
    // false for one with an unseen fulfillment id.
    assertEquals(true, store.verifyAll(file(license("S1", "2", AV))));
    assertEquals(false, store.verifyAll(file(license("S1", "3", AV))));
  }

  @Test
  public void reportsTheFailureReachedLast() throws Exception {
    LicenseStore store = new LicenseStore(LOG);
    store.load(file(license("S1", "1", "<feature>AV</feature><version>11</version>"),
        license("S2", "1", "<feature>AV</feature><hostId>[1:0a1b2c3d4e5f]</hostId>")));
    License asked = new License(store.getEntries().getFirst().getChildren().getFirst(), store);
    asked.setVersion("12");
    // a wrong host is found before a version that is too low
    assertEquals(-2147483625, store.checkLicense(asked, new CheckContext(63)).getStatus());
    asked.setFeatureName("FW");
    assertEquals(-2147483629, store.checkLicense(asked, new CheckContext(63)).getStatus());
  }

  @Test
  public void meterSumStopsAtSignatureCheck() throws Exception {
    LicenseStore store = new LicenseStore(LOG);
    store.load(file(license("S1", "1", AV + "<meterCount>5</meterCount>")));
    License asked = new License(store.getEntries().getFirst().getChildren().getFirst(), store);
    assertStopsInSignatureVerifier(() -> store.sumDuration(asked));
    asked.setFeatureName("FW");
    // FW matches no entry, so the sum is 0 and no signature check is reached.
    assertEquals(0, store.sumDuration(asked));
  }
}
