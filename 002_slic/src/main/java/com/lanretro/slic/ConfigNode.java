/*
 * Wraps one configuration element of a license document. The constructor reads the element's
 * children into a list of FeatureLicense objects, an optional HostId and a trial flag, and keeps
 * the element and the LicenseContext for later reads. The query methods then walk that list:
 * totalDuration adds up the meter counts of matching children, while allExpired and hasUnverified
 * test each child. verifySignature checks the serialized children against the version attribute.
 * serialize and toXml rebuild text from the kept DOM element, not from the list, and the trial
 * flag changes both attribute lookup and serialization.
 */
package com.lanretro.slic;

import com.lanretro.slic.crypto.SignatureVerifier;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ConfigNode extends LinkNode {

	private String version;
	private String message;
	private boolean flagged;
	private boolean checkFlag;
	private boolean trial;
	private Element element;
	private LinkedList<FeatureLicense> children;
	private LicenseContext parent;
	private HostId hostId=null;

	final HostId getHostId() {
		return hostId;
	}

	/**
	 * Only element children are read. A repeated host-id tag replaces the earlier HostId, and the
	 * trial tag sets the flag only when trialCheck is true and its text equals TRIAL_VALUE.
	 */
	ConfigNode(Element element, boolean trialCheck, LicenseContext parent) throws SlicException {
		super();
		this.resetState();
		this.element = element;
		this.parent = parent;
		version = element.getAttribute(LicenseConstants.VERSION_ATTRIBUTE);
		NodeList nodes = element.getChildNodes();
		final int nodeCount = nodes.getLength();
		children = new LinkedList<FeatureLicense>();
		for (int i = 0; i < nodeCount; i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)node;
				String tagName = child.getTagName();
				if (tagName.equals(LicenseConstants.FEATURE_TAG)) {
					children.add(new FeatureLicense(child, this));
				} else if (tagName.equals(LicenseConstants.HOST_ID_TAG)) {
					hostId = new HostId(XmlUtil.getText(child, parent), parent);
				} else if (tagName.equals(LicenseConstants.TRIAL_TAG)) {
					if (trialCheck) {
						String val = XmlUtil.getText(child, parent);
						if (val.equals(LicenseConstants.TRIAL_VALUE)) {
							trial = true;
						}
					}
				}
			}
		}
	}

	LicenseContext getParent() {
		return parent;
	}

	private void resetState() {
		message = null;
		flagged = false;
	}

	private void refresh() {
	}

	void setVersion(String version) {
		this.version = version;
		refresh();
	}

	final String getVersion() {
		return version;
	}

	SlicException buildError(String message) {
		SlicException e = new SlicException(-2147483647);
		this.message = message;
		refresh();
		e.setStatus(0);
		return e;
	}

	final String getMessage() {
		return message;
	}

	/**
	 * Returns the node's own list, so a caller's changes to it show up in totalDuration,
	 * allExpired and hasUnverified.
	 */
	LinkedList<FeatureLicense> getChildren() {
		return children;
	}

	/**
	 * Returns the text of a child element named attrName, or null when the name is null or no such
	 * child exists. While the trial flag is set, the trial child yields TRIAL_OVERRIDE_VALUE
	 * instead of its text.
	 */
	final String resolveAttribute(String attrName) throws SlicException {
			if (attrName == null) {
				return null;
			}
			Element el = XmlUtil.findChild(this.element, attrName);
			if (el != null) {
				String val = null;
				if (attrName.equals(LicenseConstants.TRIAL_TAG) && trial) {
					val = LicenseConstants.TRIAL_OVERRIDE_VALUE; 
				} else {			
					val = XmlUtil.getText(el, parent);
				}
				return val;
			}
		return null;
	}

	/* sums the counts of the matching licenses, saturating at Long.MAX_VALUE */
	long totalDuration(License license, long sum) {
			CheckContext context = new CheckContext(63);
			for (ListIterator<FeatureLicense> iterator = this.children.listIterator(); iterator.hasNext(); ) {
				FeatureLicense child = iterator.next();
				// Only children whose checkLicense returns 0 count. An unlimited quantity
				// (Long.MAX_VALUE) ends the walk at once, and a zero or negative quantity is
				// logged at SEVERE and skipped.
				if (0 == child.checkLicense(license, context)) {
					long quantity = child.getMeterCount();
					if (Long.MAX_VALUE == quantity) {
						return Long.MAX_VALUE;
					} else if (0L < quantity) {
						// Tests for overflow without adding: with sum = Long.MAX_VALUE - 5 and
						// quantity 10, 5 < 10, so the result saturates instead of wrapping
						// negative.
						if (Long.MAX_VALUE - sum < quantity) {
							return Long.MAX_VALUE;
						}
						sum = sum + quantity;
					} else {
						this.parent.logp(Level.SEVERE, this.toString(), strings[3], strings[1] + quantity + strings[2] + license.toString());
					}
				}
			}
			return sum;
	}

	/* returns x + y while it stays under the limit, otherwise the fallback */
	long boundedSum(long x, long y, long limit, long fallback) {
			// A negative y can make x + y larger than x only by wrapping, e.g. x = Long.MIN_VALUE,
			// y = -1.
			if (0L > y) {
				/* a negative increment that wraps around gives 0 */
				if (x + y > x) {
					return 0L;
				}
			}
			// Example: x = 5, y = 3, limit = 10 gives 8; y = 6 gives 11, which is not under 10, so
			// fallback is returned, as it also is when y equals limit or x already reaches it.
			if (y != limit && x < limit && x + y < limit) {
				return x + y;
			}
			return fallback;
	}

	final boolean verifySignature() {
			// In trial mode the result comes from the trial child's text instead of a signature
			// check.
			if (trial) {
					synchronized(this.version) {
						// Clearing the flag first makes resolveAttribute return the element's own
						// text rather than TRIAL_OVERRIDE_VALUE; the flag is set back to true
						// before either return.
						trial = false;
						try {
							String val =  resolveAttribute(LicenseConstants.TRIAL_TAG);
							if(val.equals(LicenseConstants.TRIAL_VALUE)) {
								trial = true;
								return true;
							}
						}
						catch(SlicException ex){}
						trial = true;
						return false;
					}
			}
			// Outside trial mode the children are serialized without trial output and checked by
			// SignatureVerifier against the version string; a SlicException gives false.
			String code = serialize(false);
			boolean verify = false;
			try {
				verify = SignatureVerifier.verify(code, this.version);
			}
			catch (SlicException ex) {
			}
			return verify;
	}

	final boolean allExpired() {
			// An empty list counts as expired, and the walk stops at the first child that is not
			// expired.
			boolean expired = true;
			for (ListIterator<FeatureLicense> iterator = children.listIterator(); iterator.hasNext(); ) {
				if (!iterator.next().isExpired()) {
					expired = false;
					break;
				}
			}
			return expired;
	}

	final boolean hasUnverified() {
			// A node with no children counts as unverified, as does one where any child's
			// verifySignature returns null.
			boolean empty = children.size() == 0;
			boolean unverified = empty;
			if (!unverified){
				for (ListIterator<FeatureLicense> iterator = children.listIterator(); iterator.hasNext(); ) {
					if (null == iterator.next().verifySignature()) {
						unverified = true;
						break;
					}
				}
			}
			return unverified;
	}

	final String serialize(boolean trial) {
		StringBuffer buffer = new StringBuffer();
		NodeList nodes = element.getChildNodes();
		int nodeCount = nodes.getLength();
		for (int i = 0; i < nodeCount; i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)node;
				// Trial output is asked for only when the caller requests it and this node's own
				// trial flag is set; text, comment and other non-element nodes are dropped.
				buffer.append(XmlUtil.serialize(child, trial && this.trial));
			}
		}
		return buffer.toString();
	}

	final String toXml(boolean trial) {
		String xml = LicenseConstants.TAG_START + LicenseConstants.CONFIG_TAG;
			// Version and message attributes are written only when non-empty, each as the name,
			// then strings[0], then the value.
			if (null != version && 0 != version.length())
				xml += " " + LicenseConstants.VERSION_ATTRIBUTE + strings[0] + version + "";
			if (null != message && 0 != message.length())
				xml += " " + LicenseConstants.MESSAGE_ATTRIBUTE + strings[0] + message + "";
		return xml + LicenseConstants.TAG_END
					+ serialize(trial)
					+ LicenseConstants.CONFIG_END_TAG;
	}

	int getChildCount() {
		return children.size(); 
	}

	void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	boolean isCheckFlag() {
		return this.checkFlag; 
	}

	void setTrialFlag(boolean trial) {
		this.trial = trial;
	}

	boolean isTrialFlag() {
		return this.trial; 
	}

	void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	final boolean isFlagged() {
		return this.flagged; 
	}

	/* strings are stored XOR-encoded with a five-value repeating key */
	private static String decode(String encoded) {
		// Each char is XORed with the key chosen by its index mod 5, so index 7 falls on case 2
		// and uses 110.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 17;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 95;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings[] = { decode(""), decode(""), decode(""), decode("") };

}
