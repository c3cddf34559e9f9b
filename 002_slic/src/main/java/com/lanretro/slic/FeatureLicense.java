/*
 * Builds one feature entry of a license from an XML element and decides whether a request may use
 * it. The constructor reads the element's child tags into fields and throws SlicException on any
 * value that fails to parse. It keeps the enclosing ConfigNode as context for fallback values, the
 * host id and signature checks. checkLicense then runs the checks picked by bits of the request
 * option in a fixed order and returns 0 or the first failing negative code. Host matching runs
 * once in reset and is cached; all log and error text is taken by index from the strings table
 * filled at class load.
 */
package com.lanretro.slic;

import com.lanretro.slic.ipl.UserInputError;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class FeatureLicense extends LinkNode {
   private Element element = null;
   private ConfigNode context = null;
   /**
    * Receives every log call in this class; it is set to context.getParent() in the constructor.
    */
   private com.lanretro.slic.LicenseContext logger = null;
   /**
    * resolved and valid cache the host match so reset evaluates it at most once per instance.
    */
   private boolean resolved = false;
   private boolean valid = false;
   private boolean trial = false;
   /**
    * NaN means no version tag was read; both comparisons in the version check are then false, so
    * that check passes.
    */
   private double version = Double.NaN;
   private int seatLimit = 0;
   private long meterCount = 0L;
   private Date activationDate = null;
   private Date expirationDate = null;
   private HostId hostId = null;
   private VersionRange primaryKey = null;
   private VersionRange secondaryKey = null;
   private String featureName = null;
   private String label = null;
   /**
    * Message fragments shared by all log and exception text, indexed by position.
    */
   private static final String[] strings;

   static {
      String[] encoded = {
         "", "", "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "", "", ""
      };
      // The decoded table keeps the encoded order, so each index used below names the same entry.
      strings = new String[encoded.length];
      for(int index = 0; index < encoded.length; ++index) {
         strings[index] = decode(encoded[index]);
      }
   }

   // XORs each character with a key that cycles every five positions
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for(int index = 0; index < chars.length; ++index) {
         int mask;
         switch(index % 5) {
            case 0:
               mask = 79;
               break;
            case 1:
               mask = 17;
               break;
            case 2:
               mask = 120;
               break;
            case 3:
               mask = 18;
               break;
            default:
               mask = 41;
               break;
         }
         chars[index] = (char)(chars[index] ^ mask);
      }
      return new String(chars).intern();
   }

   /**
    * Sets resolved before testing, so later calls return the cached valid flag. A host id whose
    * value is null counts as a match and returns true without changing valid.
    */
   private final boolean reset() {
      if (!this.resolved) {
         this.resolved = true;
         if (null == this.hostId) {
            this.hostId = this.context.getHostId();
         }

         if (null == this.hostId.getHostId()) {
            return true;
         }

         // Only this branch stores a result in valid; later calls return it unchanged.
         this.valid = com.lanretro.slic.HostAddressMatcher.matchesHostId(this.hostId, this.logger);
      }

      return this.valid;
   }

   /**
    * A child element with the given tag wins; otherwise the value comes from the enclosing
    * context, so a feature can override an attribute of its license.
    */
   final String lookupValue(String name) throws SlicException {
      Element child = com.lanretro.slic.XmlUtil.findChild(this.element, name);
      return null != child?com.lanretro.slic.XmlUtil.getText(child, this.logger):this.context.resolveAttribute(name);
   }

   /**
    * Reports only whether a trial tag was present.
    */
   final boolean onLinksChanged() {
      return this.trial;
   }

   FeatureLicense(Element featureElement, ConfigNode context) throws SlicException {
      boolean flag = SlicException.controlFlag;
      this.element = featureElement;
      this.context = context;
      this.logger = context.getParent();
      NodeList children = featureElement.getChildNodes();
      int count = children.getLength();

      // Only element children (node type 1) are read. Unknown tags are skipped, and a repeated tag
      // overwrites the value read earlier.
      for(int index = 0; index < count; ++index) {
         Node child = children.item(index);
         if(child.getNodeType() == 1) {
            Element childElement = (Element)child;
            if(childElement.getTagName().equals(LicenseConstants.FEATURE_TAG)) {
               this.featureName = com.lanretro.slic.XmlUtil.getText(childElement, this.logger);
            } else if(childElement.getTagName().equals(LicenseConstants.HOST_ID_TAG)) {
               this.hostId = new HostId(com.lanretro.slic.XmlUtil.getText(childElement, this.logger), this.logger);
            } else if(childElement.getTagName().equals(LicenseConstants.PRIMARY_KEY_TAG)) {
               this.primaryKey = new VersionRange(com.lanretro.slic.XmlUtil.getText(childElement, this.logger), this.logger);
            } else if(childElement.getTagName().equals(LicenseConstants.SECONDARY_KEY_TAG)) {
               this.secondaryKey = new VersionRange(com.lanretro.slic.XmlUtil.getText(childElement, this.logger), this.logger);
            } else {
               String text;
               // Every parse failure below logs first and then throws SlicException with the same
               // code, -2147483627, so one bad child stops construction.
               if(childElement.getTagName().equals(LicenseConstants.VERSION_TAG)) {
                  text = com.lanretro.slic.XmlUtil.getText(childElement, this.logger);
                  boolean parsed = true;

                  try {
                     this.version = Double.parseDouble(text);
                  } catch (NumberFormatException e) {
                     parsed = false;
                  }

                  if(!parsed) {
                     logger.logp(java.util.logging.Level.INFO, this.toString(), strings[0], strings[6] + text + strings[5]);
                     throw new SlicException(-2147483627, strings[6] + text + strings[1] + strings[3]);
                  }
               } else if(childElement.getTagName().equals(TemporaryLicenseManager.SLIC_METER_COUNT)) {
                  text = com.lanretro.slic.XmlUtil.getText(childElement, this.logger);
                  // Blank text becomes an empty string, which is not the unlimited value and fails
                  // Long.parseLong, so a blank meter count is rejected.
                  if(null == text || 0 == text.trim().length()) {
                     text = "";
                  }

                  boolean ok = true;
                  if(null == text) {
                     ok = false;
                  } else {
                     ok = text.equals(LicenseConstants.UNLIMITED_VALUE);
                  }

                  if(ok) {
                     // The unlimited value maps to Long.MAX_VALUE so later count comparisons never
                     // run out.
                     this.meterCount = Long.MAX_VALUE;
                  } else {
                     ok = true;

                     try {
                        this.meterCount = Long.parseLong(text);
                     } catch (NumberFormatException e) {
                        ok = false;
                     }

                     // a negative count is clamped, not rejected
                     if(this.meterCount < 0L) {
                        this.meterCount = 0L;
                     }

                     if(!ok) {
                        logger.logp(java.util.logging.Level.WARNING, this.toString(), strings[0], strings[4] + text);
                        throw new SlicException(-2147483627, strings[4] + text);
                     }
                  }
               } else if(childElement.getTagName().equals(LicenseConstants.SEAT_LIMIT_TAG)) {
                  // The seat limit must parse and be positive: "0" or "-3" is rejected as firmly
                  // as "abc".
                  text = com.lanretro.slic.XmlUtil.getText(childElement, this.logger);
                  boolean parsed = true;

                  try {
                     this.seatLimit = Integer.parseInt(text);
                     if(this.seatLimit <= 0) {
                        parsed = false;
                     }
                  } catch (NumberFormatException e) {
                     parsed = false;
                  }

                  if(!parsed) {
                     logger.logp(java.util.logging.Level.WARNING, this.toString(), strings[0], strings[7] + text);
                     throw new SlicException(-2147483627, strings[7] + text);
                  }
               } else if(childElement.getTagName().equals(LicenseConstants.ACTIVATION_DATE_TAG)) {
                  try {
                     // The date text gets a fixed suffix from the table before parsing with the
                     // shared TimeFormats.dateFormat.
                     this.activationDate = com.lanretro.slic.TimeFormats.dateFormat.parse(com.lanretro.slic.XmlUtil.getText(childElement, this.logger) + strings[2]);
                  } catch (ParseException e) {
                     logger.logp(java.util.logging.Level.WARNING, this.toString(), strings[0], strings[10] + com.lanretro.slic.XmlUtil.getText(childElement, this.logger));
                     throw new SlicException(-2147483627, strings[10] + com.lanretro.slic.XmlUtil.getText(childElement, this.logger));
                  }
               } else if(childElement.getTagName().equals(LicenseConstants.EXPIRATION_DATE_TAG)) {
                  try {
                     this.expirationDate = com.lanretro.slic.TimeFormats.dateFormat.parse(com.lanretro.slic.XmlUtil.getText(childElement, this.logger) + strings[9]);
                  } catch (ParseException e) {
                     logger.logp(java.util.logging.Level.WARNING, this.toString(), strings[0], strings[8] + com.lanretro.slic.XmlUtil.getText(childElement, this.logger));
                     throw new SlicException(-2147483627, strings[8] + com.lanretro.slic.XmlUtil.getText(childElement, this.logger));
                  }
               } else if(childElement.getTagName().equals(LicenseConstants.TRIAL_TAG)) {
                  // Only the tag's presence matters; its text is ignored.
                  this.trial = true;
               }
            }
         }
      }

      if(UserInputError.errorCount != 0) {
         SlicException.controlFlag = !flag;
      }

   }

   // each set bit of the option selects one check to perform
   int checkLicense(License license, CheckContext check) {
      // Only values 0 to 63 are accepted, one bit per check, so 33 (32 plus 1) checks the feature
      // name and expiry. Checks run as name, expiry, activation, host, version, signature, and the
      // first failure returns its code.
      int option = check.getOption();
      if(option >= 0 && option <= 63) {
         String requestedName;
         // With bit 32, the requested feature name must equal this feature's name exactly.
         if((option & 32) == 32 && !license.getFeatureName().equals(this.featureName)) {
            requestedName = license.getFeatureName();
            logger.logp(java.util.logging.Level.INFO, this.toString(), strings[22], strings[17] + requestedName + strings[13] + this.featureName);
            return -2147483629;
         } else {
            if((option & 1) == 1) {
               if(null != this.expirationDate) {
                  // Expiry is strict: a date earlier than now fails, and with no expiration date a
                  // positive seat limit fails this check instead.
                  if(this.expirationDate.before(new Date(System.currentTimeMillis()))) {
                     logger.logp(java.util.logging.Level.INFO, this.toString(), strings[22], strings[21] + this.expirationDate.toString());
                     return -2147483626;
                  }
               } else if(this.seatLimit > 0) {
                  logger.logp(java.util.logging.Level.WARNING, this.toString(), strings[22], strings[16]);
                  return -2147483628;
               }
            }

            Date activation;
            // An activation date later than now means the feature is not usable yet; it returns
            // the same code as the seat limit case.
            if((option & 2) == 2 && null != this.activationDate && this.activationDate.after(new Date(System.currentTimeMillis()))) {
               activation = this.activationDate;
               logger.logp(java.util.logging.Level.INFO, this.toString(), strings[22], strings[11] + activation.toString());
               return -2147483628;
            } else {
               if((option & 4) == 4) {
                  if(null == this.hostId) {
                     // Fills the host id from context here, so getHostId can return a value only
                     // after a check or reset has run.
                     this.hostId = this.context.getHostId();
                  }

                  if(null != this.hostId && !this.reset()) {
                     logger.logp(java.util.logging.Level.INFO, this.toString(), strings[22], strings[23] + this.hostId.toString() + strings[12]);
                     return -2147483630;
                  }
               }

               double versionValue;
               if((option & 8) == 8) {
                  versionValue = 0.0D;
                  // With a positive licensed version, the requested version must not exceed it:
                  // licensed 2.0 with request 2.5 returns -2147483625, while a request of 1.5
                  // passes.
                  if(this.version > 0.0D) {
                     // The requested version is parsed here, so a request string that is not a
                     // number throws NumberFormatException out of this method.
                     versionValue = Double.parseDouble(license.getVersion());
                     if(versionValue > this.version) {
                        logger.logp(java.util.logging.Level.INFO, this.toString(), strings[22], strings[18] + license.getVersion() + "\n" + strings[19] + this.version);
                        return -2147483625;
                     }

                     versionValue = this.version;
                  } else if(this.version < 0.0D) {
                     versionValue = this.version;
                  }

                  if(versionValue < 0.0D) {
                     logger.logp(java.util.logging.Level.INFO, this.toString(), strings[22], strings[15] + this.version);
                     return -2147483625;
                  }
               }

               // Signature verification runs last and only with bit 16, after every cheaper check
               // has passed.
               if((option & 16) == 16 && !this.context.verifySignature()) {
                  logger.logp(java.util.logging.Level.INFO, this.toString(), strings[22], strings[14]);
                  return -2147483627;
               } else {
                  return 0;
               }
            }
         }
      } else {
         logger.logp(java.util.logging.Level.SEVERE, this.toString(), strings[22], strings[20] + option);
         // An option outside 0 to 63 is logged as severe and returns its own code without running
         // any check.
         return -2147483644;
      }
   }

   // the license this feature belongs to when its signature verifies, else null
   final ConfigNode verifySignature() {
      return this.context.verifySignature()?this.context:null;
   }

   final boolean isExpired() {
      // With no expiration date the feature never expires; otherwise it is expired once that date
      // is strictly earlier than now.
      return null == this.expirationDate?false:this.expirationDate.before(new Date(System.currentTimeMillis()));
   }

   final void setLabel(String label) {
      this.label = label;
   }

   final String getLabel() {
      return this.label;
   }

   final long getMeterCount() {
      return this.meterCount;
   }

   final Date getExpirationDate() {
      // Both date getters return new Date copies, so callers cannot change the stored dates.
      return null != this.expirationDate?new Date(this.expirationDate.getTime()):null;
   }

   final Date getActivationDate() {
      return null != this.activationDate?new Date(this.activationDate.getTime()):null;
   }

   final VersionRange getSecondaryKey() {
      return this.secondaryKey;
   }

   final VersionRange getPrimaryKey() {
      return this.primaryKey;
   }

   final String getFeatureName() {
      return this.featureName;
   }

   final double getVersion() {
      return this.version;
   }

   final HostId getHostId() {
      // May be null until checkLicense with bit 4 or reset has copied the host id from context.
      return this.hostId;
   }
}
