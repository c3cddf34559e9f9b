/*
 * Runs LicenseManager against a temporary install folder named by the slic.install.dir property.
 * With an empty folder the calls answer at once. With av.xml present, requests that fail on
 * feature name, version or version format are refused with a status before any signature check,
 * and the remaining requests are expected to end in a LinkageError. After such a stop, the tests
 * check the folder contents or the bytes of the installed file.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.assertStatus;
import static com.lanretro.slic.TestLicenses.assertStopsInSignatureVerifier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LicenseManager's public calls as a caller runs them. The public key text and the algorithm names
 * are blank, so every signature check, encryption and decryption stops in SignatureVerifier's
 * initialisation (a LinkageError); these tests assert that stop.
 */
public class LicenseManagerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File folder;

  @Before
  public void setUp() throws IOException {
    folder = tmp.newFolder("licenses");
    System.setProperty("slic.install.dir", folder.getPath());
  }

  /**
   * Writes the XML as UTF-8 bytes, the encoding the test files declare, and returns the same file
   * so a call can take it directly.
   */
  static File write(File file, String xml) throws IOException {
    FileOutputStream out = new FileOutputStream(file);
    out.write(xml.getBytes("UTF-8"));
    out.close();
    return file;
  }

  @Test
  public void emptyFolder() throws Exception {
    LicenseManager manager = new LicenseManager();
    // With no licenses, the product type is null, both consolidated files are empty strings, and
    // startLicenses still returns true.
    assertNull(manager.getProductType());
    assertEquals("", manager.getConsolidatedLicenseFile());
    assertEquals("", manager.getConsolidatedLicenseFile(false, false));
    assertTrue(manager.startLicenses("SEPM"));
    // An empty store answers any feature with the same status that an installed AV license gives
    // when FW is requested.
    assertStatus(-2147483629, () -> manager.createLicense("AV", "12.0"));
  }

  @Test
  public void installStopsAtSignatureCheck() throws Exception {
    LicenseManager manager = new LicenseManager();
    File license = write(tmp.newFile("av.xml"), TestLicenses.av());
    assertStopsInSignatureVerifier(() -> manager.installLicense(license));
    assertStopsInSignatureVerifier(() -> manager.installLicense(TestLicenses.av()));
    assertStopsInSignatureVerifier(() -> manager.installLicense(license, "SEPM", "hidden"));
    assertStopsInSignatureVerifier(() -> manager.installLicense(TestLicenses.av(), "SEPM", "hidden"));
    // Installing from a file outside the install folder leaves that folder empty in all four
    // overloads.
    assertEquals(0, folder.list().length);
  }

  @Test
  public void installedLicenseChecks() throws Exception {
    write(new File(folder, "av.xml"), TestLicenses.av());
    LicenseManager manager = new LicenseManager();
    assertStatus(-2147483629, () -> manager.createLicense("FW", "1.0"));
    // Version 13.0 is above the installed 12.1 and is refused; "twelve" is not a number and gets
    // the status the tests also expect for null input.
    assertStatus(-2147483625, () -> manager.createLicenseEx("AV", "13.0"));
    assertStatus(-2147483644, () -> manager.createLicense("AV", "twelve"));
    assertStopsInSignatureVerifier(() -> manager.createLicense("AV", "12.0"));
    assertStopsInSignatureVerifier(() -> manager.createLicenseEx("AV", "12.0"));
    assertStopsInSignatureVerifier(() -> manager.getProductType());
  }

  @Test
  public void consolidateStopsAtSignatureCheck() throws Exception {
    write(new File(folder, "av.xml"), TestLicenses.av());
    LicenseManager manager = new LicenseManager();
    assertStopsInSignatureVerifier(() -> manager.getConsolidatedLicenseFile());
    assertStopsInSignatureVerifier(() -> manager.getConsolidatedLicenseFile(false, false));
  }

  @Test
  public void startLicensesStopsAtSignatureCheck() throws Exception {
    File license = write(new File(folder, "av.xml"), TestLicenses.av());
    LicenseManager manager = new LicenseManager();
    assertStopsInSignatureVerifier(() -> manager.startLicenses("SEPM"));
    // The stop leaves the installed file byte for byte as it was written.
    assertEquals(TestLicenses.av(), new String(Files.readAllBytes(license.toPath()), "UTF-8"));
  }
}
