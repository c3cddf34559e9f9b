package com.lanretro.slic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.lanretro.slic.crypto.SignatureVerifier;

/**
 * License manager that installs, imports and consolidates license files in the install
 * directory.
 */
public class LicenseManager extends TemporaryLicenseManager {

  private static String licenseMarker;
  private static String keyMarker;
  private static String qualifiedKeyMarker;
  private static String emptyResult;

  /** The Constant MINIMUM_VERSION. */
  private static final int MINIMUM_VERSION = 2;

  /** The Constant NOT_FOUND. */
  private static final int NOT_FOUND = -1;

  /** Log and XML fragments, stored XOR-masked. */
  private static final String[] messages;

  static {
    String[] masked = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    messages = new String[masked.length];
    for (int index = 0; index < masked.length; index++) {
      char[] chars = masked[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        int key;
        switch (position % 5) {
          case 0:
            key = 59;
            break;
          case 1:
            key = 63;
            break;
          case 2:
            key = 99;
            break;
          case 3:
            key = 3;
            break;
          default:
            key = 52;
            break;
        }
        chars[position] = (char) (chars[position] ^ key);
      }
      messages[index] = new String(chars).intern();
    }
    licenseMarker = XmlTokens.OPEN + XmlTokens.LICENSE + " ";
    keyMarker = XmlTokens.OPEN + XmlTokens.KEY + " ";
    qualifiedKeyMarker = XmlTokens.OPEN + XmlTokens.QUALIFIED_KEY + " ";
    emptyResult = "";
  }

  /**
   * Refresh licenses.
   * 
   * @throws SlicException
   *           the SlicException
   */
  @Override
  protected void refreshLicenses() throws SlicException {
    super.refreshLicenses();
    licenseCache.reload(installDirectory);
  }
  
  /**
   * Index of the nearest marker.
   * 
   * @param content
   *          the content
   * @param fromIndex
   *          the from index
   * 
   * @return the int
   */
  private final int indexOfNextMarker(String content, int fromIndex) {
    int licensePosition = content.indexOf(licenseMarker, fromIndex);
    int keyPosition = content.indexOf(keyMarker, fromIndex);
    int qualifiedKeyPosition = content.indexOf(qualifiedKeyMarker, fromIndex);
    if (NOT_FOUND == licensePosition)
      licensePosition = Integer.MAX_VALUE;
    if (NOT_FOUND == keyPosition)
      keyPosition = Integer.MAX_VALUE;
    if (NOT_FOUND == qualifiedKeyPosition)
      qualifiedKeyPosition = Integer.MAX_VALUE;
    int returnPosition = licensePosition;
    returnPosition = returnPosition > keyPosition ? keyPosition : returnPosition;
    returnPosition = returnPosition > qualifiedKeyPosition ? qualifiedKeyPosition : returnPosition;
    if (Integer.MAX_VALUE == returnPosition) {
      returnPosition = NOT_FOUND;
    }
    return returnPosition;
  }
  
  /**
   * Skip marker.
   * 
   * @param content
   *          the content
   * @param fromIndex
   *          the from index
   * 
   * @return the int
   */
  private final int skipMarker(String content, int fromIndex) {
    if (content.startsWith(licenseMarker, fromIndex)) {
      int endIndex = content.indexOf(XmlTokens.LICENSE_END, fromIndex);
      return (NOT_FOUND == endIndex ? fromIndex + licenseMarker.length() :
          endIndex + XmlTokens.LICENSE_END.length());
    }
    int endIndex = content.indexOf(XmlTokens.KEY_END, fromIndex);
    return (NOT_FOUND == endIndex ? fromIndex + keyMarker.length() :
        endIndex + XmlTokens.KEY_END.length());
  }
  
  /**
   * Split licenses.
   * 
   * @param content
   *          the content
   * 
   * @return the linked list
   */
  private final LinkedList<String> splitLicenses(String content) {
    boolean doneSplitting = false;
    LinkedList<String> licenses = new LinkedList<String>();
    int fromIndex = 0;
    int startIndex;
    do {
      startIndex = indexOfNextMarker(content, fromIndex);
      if (NOT_FOUND != startIndex) {
        int endIndex = skipMarker(content, startIndex);
        licenses.add(content.substring(startIndex, endIndex));
        fromIndex = endIndex;
      }
      else
        doneSplitting = true;
    }
    while (!doneSplitting);
    return licenses;
  }
  
  /**
   * Check product name.
   * 
   * @param element
   *          the element
   * @param productName
   *          the product name
   * @param hasValidProductName
   *          whether a valid product was already seen; a mismatch then throws
   * 
   * @return true, if successful
   * 
   * @throws SlicException
   *           the SlicException
   */
  private final boolean checkProductName(Element element, String productName,
      boolean hasValidProductName) throws SlicException {
    Element productElement = XmlUtil.findChild(element, SLIC_PRODUCT_NAME);
    String retrievedProductString = XmlUtil
        .getText(productElement, this.logger);
    boolean retval = productName.equals(retrievedProductString);
    if (!retval) {
      if (hasValidProductName) {
        this.logger.logp(Level.WARNING, toString(),
            messages[2], messages[4] +
            productName + messages[3] + retrievedProductString);
        throw new SlicException(
            -2147483627,
                messages[4] + productName + messages[3] + retrievedProductString);
      }
      retval = false;
    }
    else
      retval = true;
    return retval;
  }
  
  /**
   * Checks for valid version.
   * 
   * @param licenseElement
   *          the license element
   * 
   * @return true, if successful
   * 
   * @throws SlicException
   *           the SlicException
   */
  private final boolean hasValidVersion(Element licenseElement)
      throws SlicException {
    return null != getVersionElement(licenseElement);
  }
  
  /**
   * Gets the version element.
   * 
   * @param licenseElement
   *          the license element
   * 
   * @return the version element, or null if the version is too low
   * 
   * @throws SlicException
   *           the SlicException
   */
  private final Element getVersionElement(Element licenseElement)
      throws SlicException {
    try {
      Element versionElement = XmlUtil.findChild(
          licenseElement, XmlTokens.VERSION);
      int version = Integer
          .parseInt(XmlUtil.getText(versionElement, logger));
      if (version < MINIMUM_VERSION)
        return null;
      return versionElement;
    }
    catch (NumberFormatException ex) {
      logger.logp(Level.WARNING,
          toString(), messages[25], messages[26] +
              ex.toString());
      throw new SlicException(
          -2147483627, messages[26] +
              ex.toString());
    }
  }
  
  /**
   * All product names match.
   * 
   * @param products
   *          the products
   * @param wantedProduct
   *          the wanted product
   * 
   * @return true, if successful
   * 
   * @throws SlicException
   *           the SlicException
   */
  private final boolean allProductNamesMatch(NodeList products, String wantedProduct)
      throws SlicException {
    boolean atleastOneFullyFormedValidProduct = false;
    for (int i = 0, count = products.getLength(); i < count; i++) {
      Element licenseElement;
      licenseElement = (Element) products.item(i).getParentNode().getParentNode();
      if (!hasValidVersion(licenseElement))
        continue;
      if (!checkProductName(licenseElement,
          wantedProduct, atleastOneFullyFormedValidProduct))
        return false;
      atleastOneFullyFormedValidProduct = true;
    }
    return true;
  }
  
  /**
   * Gets the parent elements.
   * 
   * @param elements
   *          the elements
   * 
   * @return the parent elements
   */
  private final Element[] getParentElements(Element[] elements) {
    Element[] retval = new Element[elements.length];
    int index = 0;
    for (Element currentElement : elements)
      retval[index++] = XmlUtil.findChild((Element) currentElement
          .getParentNode(), XmlTokens.CONTENT);
    return retval;
  }
  
  /**
   * Gets the valid elements.
   * 
   * @param products
   *          the products
   * 
   * @return the valid elements
   * 
   * @throws SlicException
   *           the SlicException
   */
  private final Element[] getValidElements(NodeList products) throws SlicException {
    LinkedList<Element> elements = new LinkedList<Element>();
    for (int i = 0, count = products.getLength(); i < count; i++) {
      Element licenseElement;
      Element versionElement;
      licenseElement = (Element) products.item(i).getParentNode().getParentNode();
      versionElement = getVersionElement(licenseElement);
      if (null != versionElement)
        elements.add(versionElement);
    }
    Object[] objectArray = elements.toArray();
    Element[] retval = new Element[objectArray.length];
    int index = 0;
    for (Object currentElement : objectArray)
      retval[index++] = (Element) currentElement;
    return retval;
  }
  
  /**
   * Builds the license set.
   * 
   * @param licenseDocument
   *          the license document
   * @param productName
   *          the wanted product name
   * 
   * @return the xml editor
   * 
   * @throws SlicException
   *           the SlicException
   */
  private final ExpiryXmlEditor buildLicenseSet(Document licenseDocument,
      String productName) throws SlicException {
    ExpiryXmlEditor retval = null;
    NodeList products = licenseDocument
        .getElementsByTagName(XmlTokens.PRODUCT);
    if (products.getLength() == 0)
      return retval;
    if (!allProductNamesMatch(products, productName))
      return retval;
    Element[] validElements = getValidElements(products);
    Element[] parents = getParentElements(validElements);
    retval = new ExpiryXmlEditor(products, parents,
        validElements, logger);
    return retval;
  }
  
  /**
   * Gets the license keys.
   * 
   * @param licenseDocument
   *          the license document
   * 
   * @return the license keys
   */
  private final String[] getLicenseKeys(Document licenseDocument) {
    String licenseFileContent = XmlUtil.serialize(
        licenseDocument.getDocumentElement(), false);
    return splitAllKeys(licenseFileContent);
  }
  
  /**
   * Split all keys.
   * 
   * @param licenseFileContent
   *          the license file content
   * 
   * @return the string[]
   */
  private final String[] splitAllKeys(String licenseFileContent) {
    String[] qualifiedKeys = splitBlocks(licenseFileContent, XmlTokens.QUALIFIED_KEY_START);
    String[] keys = splitBlocks(licenseFileContent, XmlTokens.KEY_START);
    String[] retval = new String[qualifiedKeys.length + keys.length];
    for (int i = 0; i < retval.length; i++) {
      if (i < qualifiedKeys.length)
        retval[i] = qualifiedKeys[i];
      else
        retval[i] = keys[i - qualifiedKeys.length];
    }
    return retval;
  }
  
  /**
   * Split blocks.
   * 
   * @param licenseFileContent
   *          the license file content
   * @param splitString
   *          the split string
   * 
   * @return the string[]
   */
  private final String[] splitBlocks(String licenseFileContent, String splitString) {
    int countKeys = 0;
    for (int fromIndex = 0; NOT_FOUND != (fromIndex = licenseFileContent.indexOf(
        splitString, fromIndex + 1));)
      countKeys++;
    String[] retval = new String[countKeys];
    int fromIndex;
    int toIndex = 0;
    for (int i = 0; i < countKeys; i++) {
      fromIndex = licenseFileContent.indexOf(splitString,
          toIndex);
      toIndex = licenseFileContent.indexOf(XmlTokens.KEY_END,
          fromIndex) + XmlTokens.KEY_END.length();
      retval[i] = licenseFileContent.substring(fromIndex, toIndex);
    }
    return retval;
  }
  
  /**
   * Gets the license texts.
   * 
   * @param licenseDocument
   *          the license document
   * 
   * @return the license texts
   */
  private final String[] getLicenseTexts(Document licenseDocument) {
    String licenseFileContent = XmlUtil.serialize(
        licenseDocument.getDocumentElement(), false);
    return splitByTerminator(licenseFileContent);
  }
  
  /**
   * Split by terminator.
   * 
   * @param licenseFileContent
   *          the license file content
   * 
   * @return the string[]
   */
  private final String[] splitByTerminator(String licenseFileContent) {
    int endIndex = licenseFileContent.indexOf(XmlTokens.LICENSE_END);
    if (NOT_FOUND == endIndex)
      return new String[0];
    licenseFileContent = licenseFileContent.substring(0,
        licenseFileContent.lastIndexOf(XmlTokens.LICENSE_END) + XmlTokens.LICENSE_END.length());
    String[] retval = licenseFileContent.split(XmlTokens.LICENSE_END);
    for (int i = 0; i < retval.length; i++) {
      retval[i] = retval[i] + XmlTokens.LICENSE_END;
      // drop whatever precedes the license start tag
      retval[i] = retval[i].substring(retval[i].indexOf(
          XmlTokens.OPEN + XmlTokens.LICENSE + " "));
    }
    return retval;
  }
  
  /**
   * Process license file.
   * 
   * @param licenseFile
   *          the license file
   * @param productName
   *          the product name
   * 
   * @return true, always
   */
  private final boolean processLicenseFile(File licenseFile, String productName) {
    try {
      Document licenseDocument = LicenseLoader.parseFile(licenseFile);
      ExpiryXmlEditor xmlEditor = buildLicenseSet(licenseDocument, productName);
      if (null == xmlEditor)
        return true; // no matching product licenses
      xmlEditor.apply();
      String licenseFileContent = buildLicenseXml(
          getLicenseTexts(licenseDocument), getLicenseKeys(licenseDocument),
          LicenseLoader.basePath, null, true);
      File licenseFilePath = LicenseFiles.newLicenseFile(installDirectory, logger);
      try {
        LicenseFiles.write(licenseFilePath, licenseFileContent, logger);
      }
      catch (IOException ex1) {
        logger.logp(Level.SEVERE, toString(), messages[5], messages[8] + licenseFile.getAbsolutePath()
            + messages[7] + ex1.toString());
      }
      licenseFile.delete();
      // read in new licenses into memory
      if (null != licenseCache)
        refreshLicenses();
    }
    catch (SlicException ex2) {
      logger.logp(Level.WARNING,
          toString(), messages[5],
          licenseFile.getAbsolutePath() + messages[7] + ex2
              .toString());
    }
    catch (SAXException ex3) {
      logger.logp(Level.WARNING,
          toString(), messages[5], messages[9] + licenseFile
              .getAbsolutePath() + messages[7] + ex3.toString());
    }
    catch (IOException ex4) {
      logger.logp(Level.SEVERE,
          toString(), messages[5], messages[6] + licenseFile
              .getAbsolutePath() + messages[7] + ex4.toString());
    }
    return true;
  }
  
  /**
   * Builds the license xml.
   * 
   * @param licenseTexts
   *          the license texts
   * @param licenseKeys
   *          the license keys
   * @param crypt
   *          the crypt
   * @param productName
   *          the product name
   * @param qualifyKeys
   *          the qualify keys
   * 
   * @return the string
   */
  private final String buildLicenseXml(String[] licenseTexts, String[] licenseKeys,
      String crypt, String productName, boolean qualifyKeys) {
    String retval;
    retval = XmlTokens.OPEN + XmlTokens.DECLARATION + XmlTokens.TAG_END + XmlTokens.LINE_BREAK;
    retval += XmlTokens.OPEN + XmlTokens.ROOT + " " + XmlTokens.ROOT_ATTRIBUTE +
        messages[0] + XmlTokens.ROOT_ATTRIBUTE_VALUE + "" + XmlTokens.TAG_END + XmlTokens.LINE_BREAK;
    for (String currentLicenseKey : licenseKeys)
      retval += currentLicenseKey;
    for (String currentLicenseText : licenseTexts) {
      retval += (XmlTokens.OPEN);
      if (qualifyKeys)
        retval += (XmlTokens.QUALIFIED_KEY);
      else
        retval += (XmlTokens.KEY);
      retval += (" " + XmlTokens.PRODUCT_ATTRIBUTE +
          messages[0] + productName + messages[1] +
          XmlTokens.KEY_ATTRIBUTE + messages[0]);
      String encryptedString = SignatureVerifier.encrypt(
          new StringBuffer(currentLicenseText), new StringBuffer(crypt));
      retval += (encryptedString + messages[1] + XmlTokens.KEY_END +
          XmlTokens.LINE_BREAK);
    }
    retval += (XmlTokens.CLOSE_OPEN + XmlTokens.ROOT + XmlTokens.TAG_END);
    return retval;
  }
  
  /**
   * Creates a license manager.
   * 
   * @throws SlicException
   *           the SlicException
   */
  public LicenseManager() throws SlicException {
    super();
  }

  /**
   * Creates a license manager with the given logger level.
   * 
   * @param loggerLevel
   *          the logger level
   * 
   * @throws SlicException
   *           the SlicException
   */
  public LicenseManager(Level loggerLevel) throws SlicException {
    super(loggerLevel);
  }

  /**
   * Creates a license manager for the given virtual domain.
   * 
   * @param virtualDomain
   *          the virtual domain
   * 
   * @throws SlicException
   *           the SlicException
   */
  public LicenseManager(String virtualDomain) throws SlicException {
    super(virtualDomain);
  }

  /**
   * Creates a license manager for the given virtual domain and log level.
   * 
   * @param virtualDomain
   *          the virtual domain
   * @param logLevel
   *          the log level
   * 
   * @throws SlicException
   *           the SlicException
   */
  public LicenseManager(String virtualDomain, Level logLevel) throws SlicException {
    super(virtualDomain, logLevel);
  }

  /**
   * Processes every valid license file in the install directory for the given product.
   * 
   * @param productName
   *          the product name
   * 
   * @return true, always
   */
  public final boolean startLicenses(String productName) {
    File licenseFiles[] = installDirectory.listFiles(LicenseFileFilter
        .create());
    for (File currentLicense : licenseFiles) {
      try {
        boolean isValid = LicenseValidationResult.OK == isLicenseValid(
            currentLicense, LicenseValidationOption.VALIDATE_NONE);
        if (isValid)
          processLicenseFile(currentLicense, productName);
      }
      catch(FileNotFoundException ex1) {
        logger.logp(Level.SEVERE,
            toString(), messages[5],
            messages[20] + ex1.toString());
      }
      catch(SlicException ex2) {
        logger.logp(Level.WARNING, toString(), messages[5], ex2.toString());
      }
    }
    return true;
  }

  /**
   * Installs a license file into the install directory.
   * 
   * @param licenseFile
   *          the license file
   * 
   * @throws FileNotFoundException
   *           the file not found exception
   * @throws SlicException
   *           the SlicException
   */
  public final void installLicense(File licenseFile) throws FileNotFoundException,
      SlicException {
    if (null == licenseFile) {
      logger.logp(Level.INFO, toString(),
          messages[13], messages[22]);
      throw new SlicException(-2147483644,
          messages[22]);
    }
    else if (!licenseFile.canRead()) {
      logger.logp(Level.WARNING, toString(), messages[13],
          messages[23] + licenseFile.getAbsolutePath()
              + messages[21]);
      throw new SlicException(-2147483636,
          messages[23] + licenseFile.getAbsolutePath()
              + messages[21]);
    }
    String licenseFileName = licenseFile.getName();
    String licenseXml;
    if (licenseFileName.endsWith(TimeFormats.fileSuffix)) {
      licenseXml = LicenseFiles.read(licenseFile, logger);
    }
    else {
      logger.logp(Level.WARNING, toString(), messages[13],
          messages[23] + licenseFile.getAbsolutePath()
              + messages[29]);
      throw new SlicException(-2147483623,
          messages[23] + licenseFile.getAbsolutePath()
              + messages[29]);
    }
    // validate before installing
    LicenseValidationResult validationResult = isLicenseValid(
        licenseXml, LicenseValidationOption.VALIDATE_NONE);
    if (LicenseValidationResult.OK != validationResult) {
      logger.logp(Level.INFO, toString(),
          messages[10], messages[23] +
              licenseFile.getAbsolutePath() + messages[32] +
              validationResult.toString());
      throw new SlicException(validationResult);
    }
    if (licenseCache.contains(licenseXml)) {
      logger.logp(Level.INFO, toString(),
          messages[10], messages[28] +
              licenseFile.getAbsolutePath() + messages[30]);
      throw new SlicException(24,
          messages[28] + licenseFile.getAbsolutePath() +
              messages[27] + messages[31]);
    }
    File targetFile = new File(installDirectory
        .getAbsolutePath(), File.separator + licenseFileName);
    if (targetFile.exists()) {
      targetFile = LicenseFiles.newLicenseFile(installDirectory, logger);
      if (null == targetFile) {
        logger.logp(Level.SEVERE,
            toString(), messages[10], messages[12]);
        throw new SlicException(-2147483638, messages[12]);
      }
    }
    try {
      LicenseFiles.write(targetFile, licenseXml, logger);
      licenseCache.add(licenseXml, false);
    }
    catch(IOException ex1) {
      logger.logp(Level.SEVERE, toString(), messages[13],
          messages[15] + targetFile.getAbsolutePath() +
              messages[17] + ex1.toString());
      throw new SlicException(-2147483637, ex1.toString());
    }
  }
  
  /**
   * Installs a license given as XML text.
   * 
   * @param licenseXml
   *          the license xml
   * 
   * @throws SlicException
   *           the SlicException
   */
  public final void installLicense(String licenseXml) throws SlicException {
    if (null == licenseXml) {
      logger.logp(Level.INFO, toString(),
          messages[13], messages[19]);
      throw new SlicException(-2147483644,
          messages[16]);
    }
    LicenseValidationResult validationResult = isLicenseValid(
        licenseXml, LicenseValidationOption.VALIDATE_NONE);
    if (LicenseValidationResult.OK != validationResult) {
      logger.logp(Level.INFO, toString(),
          messages[10], messages[18] +
              validationResult.toString());
      throw new SlicException(validationResult);
    }
    if (licenseCache.contains(licenseXml)) {
      logger.logp(Level.INFO, toString(),
          messages[10], messages[14] + licenseXml);
      throw new SlicException(24,
          messages[11] + licenseXml);
    }
    File licenseFilePath = LicenseFiles.newLicenseFile(installDirectory, logger);
    if (null == licenseFilePath) {
      logger.logp(Level.SEVERE,
          toString(), messages[10], messages[12]);
      throw new SlicException(-2147483638, messages[12]);
    }
    try {
      LicenseFiles.write(licenseFilePath, licenseXml, logger);
      licenseCache.add(licenseXml, false);
    }
    catch(IOException ex1) {
      logger.logp(Level.SEVERE, toString(), messages[13],
          messages[15] + licenseFilePath.getAbsolutePath()
              + messages[17] + ex1.toString());
      throw new SlicException(-2147483637, ex1.toString());
    }
  }
  
  /**
   * Installs a license file with the given product name and hidden data.
   * 
   * @param licenseFile
   *          the license file
   * @param productName
   *          the product name
   * @param providedHiddenData
   *          the provided hidden data
   * 
   * @throws FileNotFoundException
   *           the file not found exception
   * @throws SlicException
   *           the SlicException
   */
  public final void installLicense(File licenseFile, String productName,
      String providedHiddenData) throws FileNotFoundException, SlicException {
    if (null == licenseFile) {
      logger.logp(Level.INFO, toString(),
          messages[13], messages[24]);
      throw new SlicException(-2147483644,
          messages[22]);
    }
    if (!licenseFile.canRead()) {
      logger.logp(Level.WARNING, toString(), messages[13],
          messages[23] + licenseFile.getAbsolutePath()
              + messages[21]);
      throw new SlicException(-2147483636,
          messages[23] + licenseFile.getAbsolutePath()
              + messages[21]);
    }
    String licenseContent = LicenseFiles.read(licenseFile,
        logger);
    installLicense(licenseContent, productName, providedHiddenData);
  }

  /**
   * Installs a license given as XML text, rebuilding it with the given product name and
   * hidden data.
   * 
   * @param xmlLicenseString
   *          the license xml
   * @param productName
   *          the product name
   * @param providedHiddenData
   *          the provided hidden data
   * 
   * @throws SlicException
   *           the SlicException
   */
  public final void installLicense(String xmlLicenseString, String productName,
      String providedHiddenData) throws SlicException {
    if (null == xmlLicenseString) {
      logger.logp(Level.INFO, toString(),
          messages[13], messages[19]);
      throw new SlicException(-2147483644,
          messages[16]);
    }
    LicenseValidationResult validationResult = isLicenseValid(
        xmlLicenseString, LicenseValidationOption.VALIDATE_NONE);
    if (LicenseValidationResult.OK != validationResult) {
      logger.logp(Level.INFO, toString(),
          messages[10], messages[18] +
              validationResult.toString());
      throw new SlicException(validationResult);
    }
    if (licenseCache.contains(xmlLicenseString)) {
      logger.logp(Level.INFO, toString(),
          messages[10], messages[14] + xmlLicenseString);
      throw new SlicException(24,
          messages[11] + xmlLicenseString);
    }
    String licenseXml = buildLicenseXml(splitByTerminator(xmlLicenseString),
        splitAllKeys(xmlLicenseString), providedHiddenData, productName, false);
    File licenseFilePath = LicenseFiles.newLicenseFile(installDirectory, logger);
    try {
      LicenseFiles.write(licenseFilePath, licenseXml, logger);
      licenseCache.add(xmlLicenseString, false);
    }
    catch(IOException ex1) {
      logger.logp(Level.SEVERE, toString(), messages[13],
          messages[15] + licenseFilePath.getAbsolutePath()
              + messages[17] + ex1.toString());
      throw new SlicException(-2147483637, ex1.toString());
    }
  }
  
  /**
   * Gets the consolidated license file.
   * 
   * @return the consolidated license file
   * 
   * @throws SlicException
   *           the SlicException
   */
  public final String getConsolidatedLicenseFile() throws SlicException {
    return getConsolidatedLicenseFile(true, true);
  }

  /**
   * Gets the consolidated license file.
   * 
   * @param stripHiddenData
   *          the strip hidden data
   * @param respectLocation
   *          the respect location
   * 
   * @return the consolidated license file
   * 
   * @throws SlicException
   *           the SlicException
   */
  public final String getConsolidatedLicenseFile(boolean stripHiddenData,
      boolean respectLocation) throws SlicException {
    if (!respectLocation) {
      File[] licenseFiles = installDirectory.listFiles(LicenseFileFilter
          .create());
      if (0 == licenseFiles.length) {
        return emptyResult;
      }
      StringBuffer allLicenses = new StringBuffer(
          XmlTokens.STORE_START);
      StringBuffer validLicenseText = new StringBuffer();
      for (File currentLicense : licenseFiles) {
        try {
          LicenseValidationResult valResult = isLicenseValid(
              currentLicense, LicenseValidationOption.VALIDATE_NONE);
          if (LicenseValidationResult.OK == valResult) {
            validLicenseText.append(readFile(currentLicense));
          }
        }
        catch (FileNotFoundException e) {
        }
        catch(IOException ex) {
        }
        catch(SlicException ex) {}
      }
      LinkedList<String> licenses = splitLicenses(validLicenseText.toString());
      LicenseStore allStore = new LicenseStore(storeContext,
          logger);
      for (String licenseText : licenses) {
        String licenseString = XmlTokens.PROLOG + XmlTokens.STORE_START +
            licenseText + XmlTokens.STORE_END;
        if (allStore.verifyEach(licenseString))
          continue;
        LicenseStore newStore = new LicenseStore(storeContext, logger);
        newStore.load(licenseString);
        if (null == newStore.getEntries())
          continue;
        newStore.cleanup(stripHiddenData);
        LinkedList<?> entries = newStore.getEntries();
        if (null != entries && 0 != entries.size()) {
          allLicenses.append(licenseText);
          allStore.merge(newStore);
        }
      }
      boolean onlyHeader = allLicenses.toString().equals(
          XmlTokens.STORE_START);
      if (onlyHeader)
        allLicenses.setLength(0);
      else
        allLicenses.append(XmlTokens.STORE_END);
      return allLicenses.toString();
    }
    else {
      LicenseStore store = new LicenseStore(storeContext,
          logger);
      store.loadDirectory(installDirectory);
      LinkedList<?> entries = store.getEntries();
      if (null == entries) {
        return emptyResult;
      }
      store.cleanup(stripHiddenData);
      entries = store.getEntries();
      if (null != entries && 0 != entries.size()) {
        return store.toEscapedString(true);
      }
      return "";
    }
  }

  /**
   * Gets the product that the installed licenses name, taking only licenses with a feature
   * that passes every check.
   * 
   * @return the product name, or null when no installed license passes
   */
  public String getProductType() {
    LicenseStore store = licenseCache.getStore();
    if (null == store.getEntries())
      return null;
    for (ConfigNode entry : store.getEntries()) {
      for (FeatureLicense feature : entry.getChildren()) {
        // every check but the name: the license is checked for its own feature
        if (0 != feature.checkLicense(new License(feature, store), new CheckContext(31)))
          continue;
        try {
          String product = entry.resolveAttribute(SLIC_PRODUCT_NAME);
          if (null != product)
            return product;
        }
        catch (SlicException ex) {
          logger.logp(Level.WARNING, toString(), "getProductType", ex.toString());
        }
      }
    }
    return null;
  }

  /**
   * Creates a license object from a specific component.
   * 
   * @param prefix
   *          the prefix
   * @param component
   *          the component
   * 
   * @return the license
   * 
   * @throws SlicException
   *           the SlicException
   */
  @Override
  public final License createLicenseEx(String prefix, String component)
      throws SlicException {
    return super.createLicenseEx(prefix, component);
  }
  
  /**
   * Creates a license object from a specific component.
   * 
   * @param prefix
   *          the prefix
   * @param component
   *          the component
   * 
   * @return the license
   * 
   * @throws SlicException
   *           the SlicException
   */
  @Override
  public final License createLicense(String prefix, String component)
      throws SlicException {
    return super.createLicense(prefix, component);
  }
}
