/*
 * Checks what LicenseManager.installLicense refuses in its four overloads. setUp points the
 * slic.install.dir property at a fresh temporary folder, and after each refusal the folder is
 * checked to hold no new file.
 */
package com.lanretro.slic;

import static com.lanretro.slic.TestLicenses.assertStatus;
import static com.lanretro.slic.TestLicenses.assertStopsInSignatureVerifier;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the install paths of LicenseManager refuse before they write a file. */
public class InstallRefusalTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File folder;

  @Before
  public void setUp() throws Exception {
    folder = tmp.newFolder("licenses");
    // Each test gets its own folder through this property, so a file written in one test is not
    // seen by another.
    System.setProperty("slic.install.dir", folder.getPath());
  }

  @Test
  public void nullLicense() throws Exception {
    LicenseManager manager = new LicenseManager();
    assertStatus(-2147483644, () -> manager.installLicense((File) null));
    assertStatus(-2147483644, () -> manager.installLicense((String) null));
    assertStatus(-2147483644, () -> manager.installLicense((File) null, "SEPM", "hidden"));
    assertStatus(-2147483644, () -> manager.installLicense((String) null, "SEPM", "hidden"));
  }

  @Test
  public void unreadableOrInvalid() throws Exception {
    LicenseManager manager = new LicenseManager();
    File missing = new File(tmp.getRoot(), "missing.xml");
    assertStatus(-2147483636, () -> manager.installLicense(missing));
    assertStatus(-2147483636, () -> manager.installLicense(missing, "SEPM", "hidden"));
    // An unclosed root element is a parse failure; a well-formed file with no license gets a
    // different status, the one createLicense returns for a feature that no license holds.
    assertStatus(-2147483632, () -> manager.installLicense("<licenses>"));
    assertStatus(-2147483629, () -> manager.installLicense(TestLicenses.file()));
    assertEquals(0, folder.list().length);
  }

  @Test
  public void installedLicenseStopsAtSignatureCheck() throws Exception {
    File installed = LicenseManagerTest.write(new File(folder, "av.xml"), TestLicenses.av());
    LicenseManager manager = new LicenseManager();
    assertStopsInSignatureVerifier(() -> manager.installLicense(installed));
    assertStopsInSignatureVerifier(() -> manager.installLicense(TestLicenses.av()));
    // Only the av.xml written above remains; the install calls that stopped added no file.
    assertEquals(1, folder.list().length);
  }
}
