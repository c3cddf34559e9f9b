package com.lanretro.slic;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.logging.Level;

/**
 * Keeps the licenses installed in a folder and checks features against them. The folder is the
 * one the system property slic.install.dir names (by default "licenses" in the working
 * directory), or a virtual domain's subfolder of it.
 */
public class TemporaryLicenseManager {

  /** The system property that names the install folder. */
  private static final String INSTALL_DIR_PROPERTY = "slic.install.dir";

  /** Elements of a license. */
  static final String SLIC_PRODUCT_NAME = "productName";
  static final String SLIC_SERIAL_ID = "serialNumber";
  static final String SLIC_FULFILLMENT_ID = "fulfillmentId";
  static final String SLIC_SIGN_DATE = "signDate";
  static final String SLIC_METER_COUNT = "meterCount";

  /** All checks of a feature license (see CheckContext). */
  static final int CHECK_ALL = 63;

  /** The signature check, which every validation makes (see CheckContext). */
  static final int CHECK_SIGNATURE = 16;

  final LicenseContext logger;
  final File installDirectory;
  SlsPassphraseManager storeContext = null;
  final LicenseCache licenseCache;

  public TemporaryLicenseManager() throws SlicException {
    this(null, Level.WARNING);
  }

  public TemporaryLicenseManager(Level loggerLevel) throws SlicException {
    this(null, loggerLevel);
  }

  public TemporaryLicenseManager(String virtualDomain) throws SlicException {
    this(virtualDomain, Level.WARNING);
  }

  public TemporaryLicenseManager(String virtualDomain, Level loggerLevel) throws SlicException {
    logger = new LicenseContext(loggerLevel);
    String setting = System.getProperty(INSTALL_DIR_PROPERTY);
    File base = null == setting ? new File(System.getProperty("user.dir"), "licenses")
        : new File(setting);
    installDirectory = null == virtualDomain || 0 == virtualDomain.length() ? base
        : new File(base, virtualDomain);
    makeInstallDirectory();
    licenseCache = new LicenseCache(storeContext, logger);
    licenseCache.reload(installDirectory);
  }

  private void makeInstallDirectory() throws SlicException {
    if (!installDirectory.isDirectory() && !installDirectory.mkdirs()) {
      logger.logp(Level.SEVERE, toString(), "makeInstallDirectory",
          "cannot create " + installDirectory.getAbsolutePath());
      throw new SlicException(-2147483637, installDirectory.getAbsolutePath());
    }
  }

  /**
   * Makes the install folder again if it was removed; subclasses reload what they keep of it.
   */
  protected void refreshLicenses() throws SlicException {
    makeInstallDirectory();
  }

  /** Checks a license file as {@link #isLicenseValid(String, LicenseValidationOption)} does. */
  public LicenseValidationResult isLicenseValid(File licenseFile, LicenseValidationOption option)
      throws FileNotFoundException, SlicException {
    return isLicenseValid(LicenseFiles.read(licenseFile, logger), option);
  }

  /**
   * Checks license text: it must load and hold a feature whose signature verifies and that
   * passes the checks of the option, taken together with the installed licenses when it is not
   * active on its own.
   */
  public LicenseValidationResult isLicenseValid(String licenseXml, LicenseValidationOption option)
      throws SlicException {
    LinkedList<ConfigNode> installed = licenseCache.getStore().getEntries();
    return LicenseLoader.validateLicense(storeContext, null, 0.0, licenseXml,
        new CheckContext(option.getOption() | CHECK_SIGNATURE), null == installed ? null
            : new LinkedList<ConfigNode>(installed), logger);
  }

  String readFile(File licenseFile) throws FileNotFoundException, SlicException {
    return LicenseFiles.read(licenseFile, logger);
  }

  /**
   * Checks a feature against the installed licenses, accepting also an expired license and one
   * not active yet; the License tells which.
   * 
   * @param prefix
   *          the feature name
   * @param component
   *          the version asked for
   */
  public License createLicenseEx(String prefix, String component) throws SlicException {
    return new License(licenseCache.getStore(), prefix, component, new CheckContext(CHECK_ALL),
        true, logger);
  }

  /**
   * Checks a feature against the installed licenses.
   * 
   * @param prefix
   *          the feature name
   * @param component
   *          the version asked for
   */
  public License createLicense(String prefix, String component) throws SlicException {
    return new License(licenseCache.getStore(), prefix, component, new CheckContext(CHECK_ALL),
        false, logger);
  }
}
