package com.lanretro.slic;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

/***
 * The representation of an option, capability or service entitled to by one or more Licenses.
 **/

public class License
{
  /**
   * Sentinel indication of no expiration is defined
   **/
  public static final int DAYS_UNDEFINED = Integer.MAX_VALUE;

  /**
   * Type-safe enumeration of the phases a License goes through in its lifecycle
   **/
  public static final class Lifecycle
  {
    private final int value;
    private final String text;

    private Lifecycle (int value, String text)
    {
      this.value = value;
      this.text = text;
    }

    private final static String strings[] = {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    /**
     * The default state of a license that is in no immediate jeopardy.
     **/
    public static final Lifecycle NOWORRIES = new Lifecycle(0, strings[2]);

    /**
     * The lenient state of a license.
     **/
    public static final Lifecycle LENIENCY = new Lifecycle(1, strings[4]);

    /**
     * The state of a license whose remaining days fall below its warning threshold.
     **/
    public static final Lifecycle WARN = new Lifecycle(2, strings[3]);

    /**
     * The state of a license whose remaining days fall below its grace threshold.
     **/
    public static final Lifecycle GRACE = new Lifecycle(3, strings[0]);

    /**
     * The state of a product or component invoked after its expiration date.
     **/
    public static final Lifecycle EXPIRED = new Lifecycle(4, strings[1]);
    /**
     * The not yet activated state of a product or component that is invoked prior to
     * it start date.
     **/
    public static final Lifecycle FUTURE = new Lifecycle(5, strings[5]);

    public final String toString() {return text;}
    public final int getValue()     {return value;}

    /**
     * Restores a message string stored in encoded form.
     **/
    private static String decode(String encoded)
    {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0: key = 2; break;
          case 1: key = 12; break;
          case 2: key = 66; break;
          case 3: key = 85; break;
          default: key = 27; break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
    }
  }

  private String featureName;
  private double version;

  private Lifecycle lifecycle;
  private long endDays;
  private Date endDate;
  private long expirationDays;
  private Date expirationDate;
  private long startDays;
  private Date startDate;

  private String hostID = null;
  private String label = null;
  private boolean validHost = true;
  private boolean expired = false;
  private boolean futureStart = false;
  private boolean trialware = false;
  private LicenseStore source = null;

  private FeatureLicense certificate = null;	// null unless single certificate

  /**
   * The certificate this License was built from, or null.
   **/
  final FeatureLicense getCertificate() { return certificate;}

  /**
   * Get the lifecycle stage of the Feature this License represents.
   *
   * @return license lifecycle stage at current point in time.
   **/
  public final Lifecycle getLifecycle() { return this.lifecycle;}

  /**
   * The number of days from now to the expiration
   * of this Feature
   * @return days until expiration
   */
  public final long getExpirationDays(){ return this.expirationDays;}

  /**
   * The date this License expires
   * @return java.util.Date
   */
  public final Date getExpirationDate(){
	  return this.expirationDate != null ? new Date(this.expirationDate.getTime()) : null;
  }

  /**
   * The number of days from now to the start time of this Feature.
   * A negative value indicates that this License's lifetime began in the past.
   * @return days until start
   */
  public final long getStartDays(){ return this.startDays;}

  /**
   * The date this License went active
   * @return java.util.Date
   */
  public final Date getStartDate(){
	  return this.startDate != null ? new Date(this.startDate.getTime()) : null;
  }

  /**
   * The number of days from now to the end date
   * of this License lifecycle. (endDate, not expirationDate)
   * @return days until lifecycle ends
   */
  public final long getEndDays(){ return this.endDays;}

  /**
   * The date this License lifecycle ends; which may be beyond
   * the expiration date of the Licensed Feature.
   * @return java.util.Date
   */
  public final Date getEndDate(){
	  return this.endDate != null ? new Date(this.endDate.getTime()) : null;
  }

  /**
   * Returns the declared host id
   * @return declared host id
   */
  public final String getHostID(){ return this.hostID;}

  /**
   * Is this an evaluation license?
   * @return true if this is an evaluation license
   */
  public final boolean isTrialware(){ return this.trialware;}

  /**
   * Supplies the value of the named Option String.
   * Throws if any errors in configuration or processing
   * @return String supplying value of the named option. Might be null.
   */
  public final String getNamedOption(String name) throws SlicException{
      if (null!= this.certificate)
	    return this.certificate.lookupValue(name);

	  CheckContext context = new CheckContext(56);
      FeatureLicense featureLicense = source.checkLicense(this, context).getLicense();
	  if (null != featureLicense)
	    return featureLicense.lookupValue(name);
	  return null;
  }

  /**
   * Get the meter count for this license cert (if this is a metered lic)
   * @return long meter count for this cert
   */
  public final long getMeterCount() throws SlicException{
      if (null != certificate) return certificate.getMeterCount();
	  return source.sumDuration(this);
  }

  public final String getFeatureName() { return this.featureName;}
  /**
   * Supplies version of this License in java.lang.String format
   * @return version of this Feature in java.lang.String format
   */
  public final String getVersion()
  {
	  String rst = Double.toString(this.version);
	  if (rst.equals(strings[6])) rst = null;
	  return rst;
  }

  /**
   * Sets whether this License has expired.
   */
  protected final void setExpired( boolean expired){	this.expired = expired;}
  /**
   * Returns true if the expiration of this Feature is in the past.
   */
  public final boolean isExpired(){ return this.expired;}

  /**
   * Used to exclude Licenses that don't satisfy  the hostID in the CheckContext
   * @param validHost must be set accurately.
   */
  final void setValidHost( boolean validHost){this.validHost = validHost; }

  /**
   * Determines if this Product License satisfies the hostID in the CheckContext
   * @return validHost
   */
  public final boolean isValidHost(){ return this.validHost;}

  /**
   * Used to exclude this Feature from computing a dominion if its start is in the future
   * @param futureStart only valid if activationDate > time()
   */
  final void setFutureStart(boolean futureStart){ this.futureStart = futureStart;}

  /**
   * Determines if this Feature's start is in the future
   * @return futureStart based on activationDate > time()
   */
  public final boolean isFutureStart(){ return this.futureStart;}

  /**
   * Stringification
   * @return this License in ascii
   */
  public String toString(){
	  StringBuffer rst = new StringBuffer();
	  rst.append( this.getClass().getName() + "");
	  rst.append( this.featureName + "");
	  rst.append( this.version + "");
	  return rst.toString();
  }

  protected final void setEndDate( java.util.Date endDate){ this.endDate = endDate;}
  protected final void setEndDays( long endDays){ this.endDays= endDays;}
  protected final void setExpirationDate( java.util.Date expirationDate)
  {
	  this.expirationDate = expirationDate;
  }
  protected final void setExpirationDays( long expirationDays)
  {
	  this.expirationDays = expirationDays;
  }
  protected final void setStartDate( java.util.Date startDate){this.startDate = startDate;}
  protected final void setStartDays( long startDays){ this.startDays= startDays;}
  protected final void setLifecycle(Lifecycle lifecycle){ this.lifecycle = lifecycle;}
  protected final void setTrialware( boolean trialware){this.trialware = trialware; }
  protected final void setHostID( HostId hostId){
	  this.hostID = null == hostId ? null:hostId.toString();
  }

  protected final void setVersion(String version)
  {
	  this.version = Double.parseDouble(version);
  }

  protected final void setVersion(double version)
  {
	  this.version = version;
  }

  protected final void setFeatureName( String featureName){ this.featureName = featureName;}

  protected final void setLabel(String label){ this.label = label;}

  License(LicenseStore source, String featureName, double version,
			CheckContext context, boolean is2Check, LicenseContext ldc)
  throws SlicException
  {
	checkLicense( source, featureName, version, context, is2Check, ldc);
  }

  License(LicenseStore source, String featureName, String version,
			CheckContext context, boolean is2Check, LicenseContext ldc)
  throws SlicException
  {
      try {
        double vers = Double.parseDouble( version);
        checkLicense( source, featureName, vers, context, is2Check, ldc);
      }
	  catch( NumberFormatException nfe) {
		  throw new SlicException(-2147483644, strings[5] + version + strings[4]);
	  }
  }

  License(FeatureLicense cert, LicenseStore source)
  {
		this.featureName = cert.getFeatureName();
		this.version = cert.getVersion();
		this.source = source;

		this.validHost = true;
		this.expired = false;
		this.futureStart = false;
      this.certificate = cert;
  }

  private final void checkLicense(
    LicenseStore source, String featureName, double version,
	CheckContext context, boolean is2Check, LicenseContext ldc)
  throws SlicException
  {
		if (null == context) {
	      if (null != ldc) ldc.logp(Level.SEVERE,
									toString(), strings[3], strings[2]);
		  throw new SlicException(-2147483644, strings[2]);
		}
		if (null == source) {
	      if (null != ldc) ldc.logp(Level.SEVERE,
									toString(), strings[3], strings[0]);
		  throw new SlicException(-2147483644, strings[1]);
		}

		this.featureName = featureName;
		this.version = version;
		this.source = source;

		this.validHost = true;
		this.expired = false;
		this.futureStart = false;

		int status = this.source.checkLicense(this, context).getStatus();

		if (0 == status)
			return;

		// A check request also accepts these two statuses
		if (is2Check && ((-2147483626 == status) || (-2147483628 == status)))
			return;

		throw new SlicException( status);
  }

  /**
   * Carries from a store the composite attrs of its identified features when it
   * is composed of Certificates, keeping the lowest version among them.
   **/
  final void initFromCertificates( FeatureLicense cert, FeatureLicense common,
						FeatureLicense dominion, LinkedList<FeatureLicense> certs)
  {
	  computeDates( cert, common, dominion);

	  ListIterator it = certs.listIterator();
	  while (it.hasNext()) {
	  	FeatureLicense crt = (FeatureLicense)it.next();
		double version = crt.getVersion();
		  if (version < this.version)
			  this.version = version;
	  }
  }

  /**
   * Installs attrs computed across a set of Certificates.
   **/
  final void computeDates( FeatureLicense cert, FeatureLicense common,
						   FeatureLicense dominion)
  {
	// First, find the relative scale of dates to find endDate and endDays
	this.endDays = DAYS_UNDEFINED;
	this.endDate = dominion.getExpirationDate();
	long now = System.currentTimeMillis();

	Calendar calendar = Calendar.getInstance();
	boolean nDST = calendar.getTimeZone().inDaylightTime( new Date( now));
	boolean eDST = false;
	boolean expVoid = null == this.endDate;
	if (!expVoid) {
		eDST = calendar.getTimeZone().inDaylightTime( this.endDate);
		long diff = this.endDate.getTime() - now;

		if ((0 <= diff)) {
			if (eDST && !nDST) diff += 3600000L;
			else if (nDST && !eDST) diff -= 3600000L;
			this.endDays = diff / 86400000L;
		}
		else {
			// partial days in the past count as a whole day
			if (eDST && !nDST) diff -= 3600000L;
			else if (nDST && !eDST) diff += 3600000L;
			this.endDays = diff / 86400000L;
			if (0 != (diff % 86400000L))
				--this.endDays;
		}

		if (Long.MAX_VALUE == this.endDays) {
				this.endDate = null;
				this.endDays = DAYS_UNDEFINED;
		}
	}

	long eb = 0;
	long wd = 0;
	if (!expVoid) {
		VersionRange vRange = dominion.getSecondaryKey();
		if (null != vRange) eb = vRange.getMinor();
		vRange = dominion.getPrimaryKey();
		if (null != vRange) wd = vRange.getMinor();
		this.expirationDays = this.endDays;
		this.expirationDate = this.endDate;
	}
	else {
		this.expirationDays = this.endDays;
		this.expirationDate = this.endDate;
	}

	if (0 != eb) {
	  	this.expirationDays = this.endDays - eb;
		this.expirationDate = new Date( (this.endDate.getTime()-(eb*SECONDS_PER_DAY*1000)-3600000L));
		boolean tDST = calendar.getTimeZone().inDaylightTime( this.expirationDate);
		if (eDST && !tDST)
			this.expirationDate = new Date( this.expirationDate.getTime() + (2*3600000L));
		else if (eDST == tDST)
			this.expirationDate = new Date( this.expirationDate.getTime() + 3600000L);
	}

	if (Long.MAX_VALUE == this.expirationDays) {
			this.expirationDate = null;
			this.expirationDays = DAYS_UNDEFINED;
	}

	// Now calc activation/start date and days
	long minInit = Long.MIN_VALUE;
	this.startDays = minInit;
	  this.startDate = cert.getActivationDate();
	if (null != this.startDate)
    {
	 	boolean sDST = calendar.getTimeZone().inDaylightTime( this.startDate);

		long diff = this.startDate.getTime() - now;

		if (0 < diff)
		{
			// partial days in the future count as a whole day
			if (sDST && !nDST) diff += 3600000L;
			else if (nDST && !sDST) diff -= 3600000L;
			this.startDays = diff / 86400000L;
			if (0 != (diff % 86400000L))
				++this.startDays;
		}
		else
		{
			if (sDST && !nDST) diff -= 3600000L;
			else if (nDST && !sDST) diff += 3600000L;
			this.startDays = diff / 86400000L;
		}
	}

	if (minInit == this.startDays) {
			this.startDate = null;
			this.startDays = DAYS_UNDEFINED;
	}

	this.lifecycle = Lifecycle.NOWORRIES;

	if (0 > this.endDays)
    {
		this.lifecycle = Lifecycle.EXPIRED;
	  	this.expired = true;
    }
    else if ((0 < this.startDays) && (DAYS_UNDEFINED != this.startDays))
    {
        this.lifecycle = Lifecycle.FUTURE;
		this.futureStart = true;
	}
    else if (eb > this.endDays)
		this.lifecycle = Lifecycle.GRACE;
	else if (wd > this.endDays)
		this.lifecycle = Lifecycle.WARN;

	this.trialware = common.onLinksChanged();
	this.setHostID( common.getHostId());
	this.version = common.getVersion();
	this.featureName = common.getFeatureName();

	String common1 = common.getLabel();
	String cert1 = cert.getLabel();
	String uCert1 = dominion.getLabel();

	if (null == common1) return;
	if (common1.equals( cert1) && common1.equals( uCert1))
		this.setLabel( common1);
  }

  /**
   * Restores a message string stored in encoded form.
   **/
  private static String decode(String encoded)
  {
	  char[] chars = encoded.toCharArray();
	  for (int i = 0; i < chars.length; i++) {
		  int key;
		  switch (i % 5) {
			  case 0: key = 10; break;
			  case 1: key = 21; break;
			  case 2: key = 36; break;
			  case 3: key = 10; break;
			  default: key = 88; break;
		  }
		  chars[i] = (char) (chars[i] ^ key);
	  }
	  return new String(chars).intern();
  }

  private final static long SECONDS_PER_DAY = 3600l * 24l;
  private final static long SECONDS_PER_HOUR = 3600l;
  private final static String strings[] = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
}
