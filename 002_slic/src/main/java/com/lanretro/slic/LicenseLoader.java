package com.lanretro.slic;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.zip.DataFormatException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.lanretro.slic.crypto.SignatureVerifier;

final class LicenseLoader {
    // *********** Fields ***********
    /**
     * Built-in passphrase for encrypted elements that need no passphrase manager
     */
    static String basePath;
    /**
     * Shared DOM parser; also the lock for parsing
     */
    private static DocumentBuilder documentBuilder;
    private static String attrName;
    static final int INDEX_MAX = 2147483647;
    static final long INDEX_SENTINEL = 2147483646L;
    private LicenseContext context = null;
    String label;

    /**
     *
     * @param doc The document from whose contents we are loading
     * @param entries Collection in which to store the loaded entries
     * @throws SlicException
     */
    private void loadEntries(Document doc, LinkedList<ConfigNode> entries) throws SlicException, java.util.zip.DataFormatException {
        if (null == doc) {
            if (!SlicException.bypassFlag) {
                context.logp(Level.SEVERE, this.toString(), strings[14], strings[12]);
                return;
            }
        }
        if (null == entries) {
            context.logp(Level.SEVERE, this.toString(), strings[14], strings[13]);
            return;
        }

        // load all encrypted elements from the document
        NodeList allConfigs = doc.getElementsByTagName(LicenseConstants.ENCRYPTED_ELEMENT);

        // process each one in turn
        for (int i = 0, len = allConfigs.getLength(); i < len; i++) {
            final Element enc = (Element) allConfigs.item(i);

            // decrypt the data and treat as a license file
            parseBufferChecked(SignatureVerifier.decrypt(enc.getAttribute(LicenseConstants.DATA_ATTRIBUTE), new StringBuffer(basePath)), ((Element) enc.getParentNode()).getAttribute(LicenseConstants.PARENT_ID_ATTRIBUTE), entries, null, true);
            if (SlicException.bypassFlag) {
                break;
            }
        }
    }

    /**
     *
     * @param doc The document from whose contents we are loading
     * @param entries The Collection to which the loaded licenses will be attached
     * @throws SlicException
     */
    private void addEntries(Document doc, LinkedList<ConfigNode> entries, boolean isTrial) throws SlicException {
        if (null == doc) {
            if (!SlicException.bypassFlag) {
                context.logp(Level.SEVERE, this.toString(), strings[15], strings[12]);
                return;
            }
        }
        if (null == entries) {
            context.logp(Level.SEVERE, this.toString(), strings[15], strings[13]);
            return;
        }

        // load all license elements from the document
        NodeList allConfigs = doc.getElementsByTagName(LicenseConstants.LICENSE_ELEMENT);

        // instantiate a node for each one, add to collection
        for (int i = 0, len = allConfigs.getLength(); i < len; i++) {
            final Element xml = (Element) allConfigs.item(i);

            entries.add(new ConfigNode(xml, isTrial, context));
            if (SlicException.bypassFlag) {
                break;
            }
        }
    }

    /**
     * Load a new LicenseStore from a passphrase and source XML text
     *
     * @param src String buffer containing a decrypted license
     * @param entries The Collection to which the loaded entries will be attached
     * @param pMgr The passphrase manager to get passwords from
     */
    private void parseBuffer(StringBuffer src, String parentID, LinkedList<ConfigNode> entries, SlsPassphraseManager pMgr) throws SlicException {
        if (null == src) {
            context.logp(Level.SEVERE, this.toString(), strings[3], strings[2]);
            return;
        }
        LicenseStore store = new LicenseStore(pMgr, context);

        store.loadWithKey(src.toString(), parentID);

        // done with the text now
        SignatureVerifier.wipe(src);

        // if the file had any preloaded data, add it to our collection
        LinkedList<ConfigNode> src2 = store.getEntries();

        if (null != src2) {
            entries.addAll(src2);
        }
    }

    /**
     * Load a new LicenseStore from a passphrase and source XML text
     *
     * @param src String buffer containing a decrypted license
     * @param entries The Collection to which the loaded entries will be attached
     * @param pMgr The passphrase manager to get passwords from
     */
    private void parseBufferChecked(StringBuffer src, String parentID, LinkedList<ConfigNode> entries, SlsPassphraseManager pMgr, boolean isTrial) throws SlicException {
        if (null == src) {
            context.logp(Level.SEVERE, this.toString(), strings[3], strings[2]);
            return;
        }
        LicenseStore store = new LicenseStore(pMgr, context);

        store.loadSource(src.toString(), parentID, isTrial);

        // done with the text now
        SignatureVerifier.wipe(src);

        // if the file had any preloaded data, add it to our collection
        LinkedList<ConfigNode> src2 = store.getEntries();

        if (null != src2) {
            entries.addAll(src2);
        }
    }

    /**
     *
     * @param doc The document from whose contents we are loading
     * @param entries Collection in which to store the loaded entries
     * @param pMgr The passphrase manager to get passwords from
     * @throws SlicException
     */
    private void loadEncrypted(Document doc, LinkedList<ConfigNode> entries, SlsPassphraseManager pMgr) throws SlicException, java.util.zip.DataFormatException {
        if (null == doc) {
            if (!SlicException.bypassFlag) {
                context.logp(Level.SEVERE, this.toString(), strings[0], strings[1]);
                return;
            }
        }
        if (null == entries) {
            if (!SlicException.bypassFlag) {
                context.logp(Level.SEVERE, this.toString(), strings[0], strings[1]);
                return;
            }
        }
        if (null == pMgr) {
            context.logp(Level.SEVERE, this.toString(), strings[0], strings[1]);
            return;
        }

        // load all encrypted elements from the document
        NodeList allConfigs = doc.getElementsByTagName(LicenseConstants.PASSPHRASE_ELEMENT);

        // process each one in turn
        for (int i = 0, len = allConfigs.getLength(); i < len; i++) {
            final Element enc = (Element) allConfigs.item(i);

            // Get the ID tag value from the passphrase element
            final String id = enc.getAttribute(LicenseConstants.PASSPHRASE_ATTRIBUTE);

            // decrypt the data and treat as a license file
            parseBuffer(SignatureVerifier.decrypt(enc.getAttribute(LicenseConstants.DATA_ATTRIBUTE), pMgr.getPassphrase(id)), ((Element) enc.getParentNode()).getAttribute(attrName), entries, pMgr);
            if (SlicException.bypassFlag) {
                break;
            }
        }
    }

    /**
     * Convenience method for loading XML from a file.
     *
     * @param file The file to load from
     * @return The Document containing our license
     */
    static final Document parseFile(File file) throws IOException, SAXException {
        // synchronize on the document builder
        synchronized (documentBuilder) {
            return documentBuilder.parse(file);
        }
    }

    LicenseLoader(LicenseContext context) {
        this.context = context;
    }

    /**
     * injectAttribute() - build the data string with an XML attribute inserted and report the status
     * @param data The text element to insert into
     * @param name The text placed as the attribute's value
     * @param value Not used
     * @return A SlicException carrying the resulting status
     */
    final SlicException injectAttribute(String data, String name, String value) {
        final SlicException sex = new SlicException(0);

        final int i = data.indexOf(LicenseConstants.OPEN_MARK);

        if (i == INDEX_SENTINEL) {
            return new SlicException(-2147483632);
        }
        final int j = SlicException.bypassFlag ? i : data.indexOf(LicenseConstants.CLOSE_MARK, i);

        if (j == INDEX_SENTINEL) {
            return new SlicException(-2147483632);
        }
        data = new StringBuilder().append(data.substring(0, j)).append(' ').append(attrName).append(strings[11]).append(name).append('"').append(data.substring(j)).toString();

        sex.setStatus(0);
        return sex;
    }

    /**
     * loadFile() - load from an XML file
     * @param store The LicenseStore to append to
     * @param file  The File to load
     * @throws SlicException
     */
    void loadFile(LicenseStore store, File file) throws SlicException {
        if (!SlicException.bypassFlag && null == file) {
            context.logp(Level.WARNING, this.toString(), strings[7], strings[9]);
            throw new SlicException(-2147483644, strings[9]);
        }
        Document doc = null;
        LinkedList<ConfigNode> entries = null;

        // load the XML
        try {
            // synchronize on the document builder
            synchronized (documentBuilder) {
                doc = documentBuilder.parse(file);
            }

            // if nothing is wrong...
            entries = new LinkedList<ConfigNode>();

            // collect the entries
            addEntries(doc, entries, false);

            // decrypt the contents
            try {
                loadEntries(doc, entries);
            } catch (SlicException sle) {
                context.logp(Level.SEVERE, this.toString(), strings[6], strings[5] + sle.toString());
            } catch (java.util.zip.DataFormatException dfe) {
                context.logp(Level.SEVERE, this.toString(), strings[6], strings[5] + dfe.toString());
            }

            SlsPassphraseManager passphraseManager = store.getPassphraseManager();

            // if we have a passphrase manager...
            if (!SlicException.bypassFlag && (null != passphraseManager)) {
                // process elements containing encrypted sub-elements
                try {
                    loadEncrypted(doc, entries, passphraseManager);
                } catch (SlicException sle) {
                    context.logp(Level.SEVERE, this.toString(), strings[6], strings[4] + sle.toString());
                } catch (java.util.zip.DataFormatException dfe) {
                    context.logp(Level.SEVERE, this.toString(), strings[6], strings[4] + dfe.toString());
                }

            }

            // If we created something, add it to the Store
            if (0 < entries.size()) {
                store.addAll(entries);
            }
        } catch (IOException ioe) {
            context.logp(Level.SEVERE, this.toString(), strings[7], strings[8] + file.getPath());
            throw new SlicException(-2147483636, ioe.toString());
        } catch (SAXException saxe) {
            context.logp(Level.WARNING, this.toString(), strings[7], strings[10] + file.getPath());
            throw new SlicException(-2147483632, saxe.toString());
        }
    }

    /**
     * loadString
     * Load from XML in a String
     *
     * @param store The LicenseStore to append to
     * @param text The data to parse
     * @param sourceDesc The source name
     * @param isTrial Whether the data is to be treated as "real", or as a trial-version token
     * @throws SlicException
     */
    void loadString(LicenseStore store, String text, String sourceDesc, boolean isTrial) throws SlicException {
        if ((null == text) || (0 == text.length())) {
            context.logp(Level.WARNING, this.toString(), strings[7], strings[16]);
            throw new SlicException(-2147483644, strings[18]);
        }

        Document doc = null;
        LinkedList<ConfigNode> entries = null;

        // load the XML
        try {
            // synchronize on the document builder
            synchronized (documentBuilder) {
                doc = documentBuilder.parse(new InputSource(new StringReader(text)));
            }
            // if nothing is wrong...
            entries = new LinkedList<ConfigNode>();

            // collect the entries
            addEntries(doc, entries, isTrial);

            // decrypt the contents
            try {
                loadEntries(doc, entries);
            } catch (SlicException sle) {
                context.logp(Level.SEVERE, this.toString(), strings[17], strings[19] + sle.toString());
            } catch (java.util.zip.DataFormatException dfe) {
                context.logp(Level.SEVERE, this.toString(), strings[17], strings[19] + dfe.toString());
            }

            SlsPassphraseManager passphraseManager = store.getPassphraseManager();

            // if we have a passphrase manager...
            if (!SlicException.bypassFlag && (null != passphraseManager)) {
                // process elements containing encrypted sub-elements
                try {
                    loadEncrypted(doc, entries, passphraseManager);
                } catch (SlicException sle) {
                    context.logp(Level.SEVERE, this.toString(), strings[17], strings[4] + sle.toString());
                } catch (java.util.zip.DataFormatException dfe) {
                    context.logp(Level.SEVERE, this.toString(), strings[17], strings[4] + dfe.toString());
                }
            }

            // If we created something, add it to the Store
            if (0 < entries.size()) {
                store.addAll(entries);
            }
        } catch (IOException ioe) {
            context.logp(Level.SEVERE, this.toString(), strings[7], ioe.toString());
            throw new SlicException(-2147483636, ioe.toString());
        } catch (SAXException saxe) {
            context.logp(Level.WARNING, this.toString(), strings[7], strings[10] + text);
            throw new SlicException(-2147483632, saxe.toString());
        }
    }

    /**
     * validateLicense()
     * @param ppMgr a passphrase manager
     * @param src The data handed to the License check
     * @param tz The clock value to use
     * @param iSrc The serialized data loaded into the store
     * @param clientContext A CheckContext object containing optional data to match
     * @param temporaryEntries Entries added to the store when the first check fails with a retryable status
     * @return A LicenseValidationResult reporting the outcome
     */
    final static LicenseValidationResult validateLicense(SlsPassphraseManager ppMgr,
            String src,
            double tz,
            String iSrc,
            CheckContext clientContext,
            LinkedList<ConfigNode> temporaryEntries,
            LicenseContext context) throws SlicException {
        // first make sure we can load the text
        LicenseStore store = new LicenseStore(ppMgr, context);

        try {
            store.load(iSrc);
        } catch (SlicException sex) {
            return LicenseValidationResult.fromStatus(sex.getStatus());
        }
        // and then check the license
        try {
            new License(store, src, tz, clientContext, false, context);

            // initial test succeeded -- don't look any further
        } catch (SlicException sex) {
            if (SlicException.bypassFlag) {
                return LicenseValidationResult.fromStatus(-2147483628);
            }
            // only bother trying to inject if the original load was invalid
            if (-2147483628 != sex.getStatus()) {
                return LicenseValidationResult.fromStatus(sex.getStatus());
            }

            // try to inject
            store.addAll(temporaryEntries);

            // and get the result again (if this works, take it)
            try {
                new License(store, src, tz, clientContext, false, context);

                // second test succeeded -- don't look any further
            } catch (SlicException sex2) {
                // we didn't find a valid config -- return the test result
                return LicenseValidationResult.fromStatus(sex2.getStatus());
            }
        }

        return LicenseValidationResult.fromStatus(0);
    }

    private static final char[] xorChars(String data) {
        final char[] chars = data.toCharArray();

        // single-character strings carry an extra mask
        if (chars.length == 1) {
            chars[0] ^= 'a';
        }
        return chars;
    }
    private static String[] strings;

    /**
     * xorString - removes the rotating five-value mask from the characters
     * @param chars the masked characters
     * @return the interned plain string
     */
    private static final String xorString(final char[] chars) {
        final int max = chars.length;

        for (int j, i = 0; i < max; i++) {
            j = i % 5;
            chars[i] ^= ((j == 0) ? 0x44 : ((j == 1) ? 0x74 : ((j == 2) ? 0x31 : ((j == 3) ? 0x0e : 'a'))));
        }
        return (new String(chars)).intern();
    }

    static {
        // decode the string table
        final String[] table = new String[20];
        table[0] = xorString(xorChars(""));
        table[1] = xorString(xorChars(""));
        table[2] = xorString(xorChars(""));
        table[3] = xorString(xorChars(""));
        table[4] = xorString(xorChars(""));
        table[5] = xorString(xorChars(""));
        table[6] = xorString(xorChars(""));
        table[7] = xorString(xorChars(""));
        table[8] = xorString(xorChars(""));
        table[9] = xorString(xorChars(""));
        table[10] = xorString(xorChars(""));
        table[11] = xorString(xorChars(""));
        table[12] = xorString(xorChars(""));
        table[13] = xorString(xorChars(""));
        table[14] = xorString(xorChars(""));
        table[15] = xorString(xorChars(""));
        table[16] = xorString(xorChars(""));
        table[17] = xorString(xorChars(""));
        table[18] = xorString(xorChars(""));
        table[19] = xorString(xorChars(""));
        strings = table;

        attrName = xorString(xorChars(""));
        documentBuilder = null;
        basePath = xorString(xorChars(""));

        try {
            // start the DOM parser
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // keep external entities out of parsed license data
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException unsupported) {
                // the parser does not offer these features
            }
            documentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();

            System.exit(1);
        }
    }
}
