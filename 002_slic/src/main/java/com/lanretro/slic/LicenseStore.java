/*
 * Keeps a list of signed license entries (ConfigNode), each holding FeatureLicense certificates,
 * and answers license checks against them. Text and files are read through LicenseLoader; incoming
 * text is first loaded into a scratch LicenseStore, filtered there, and then merged into this one.
 * The entries list is the only shared state. It stays null until the first addition, which is why
 * nearly every method guards against null. checkLicense runs a fixed pipeline: collectValid,
 * combineResults, selectBest, then findPrevious and findNext, and hands the chosen certificates to
 * License.initFromCertificates.
 */
package com.lanretro.slic;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

final class LicenseStore
  extends LinkNode
{
  /**
   * Passed on to every scratch store built in loadFromString, verifyLicenses, verifyAll and
   * verifyEach, so text loaded there is read with the same manager as this store.
   */
  private SlsPassphraseManager passphraseManager = null;

  /**
   * Receives every logp call in this class. Message parts come from the decoded strings table by
   * index.
   */
  private LicenseContext logger = null;

  /**
   * Null until addEntry or addAll first creates it. Methods that iterate it without a null check
   * (sumDuration, toFormattedString, allValid) need at least one earlier addition.
   */
  private LinkedList<ConfigNode> entries = null;

  /**
   * Built with option value 32 (0x20). This is the same bit collectValid tests, so checks that use
   * defaultOptions request the per-certificate check too.
   */
  private final CheckContext defaultOptions;

  private LicenseLevel policy;

  private void initPolicy()
  {
    policy = new LicenseLevel(3);
  }

  // Called after an entry has been added; nothing to do here.
  private void notifyChanged() {}

  // Drops entries without a fulfillment or serial id, unverified entries and entries whose attributes cannot be read.
  private final void removeExpired()
  {
    if (entries == null) {
      return;
    }
    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode node = iterator.next();
      try
      {
        if (null == node.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID))
        {
          iterator.remove();
          continue;
        }
        if ((null == node.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID)) || (node.hasUnverified())) {
          iterator.remove();
        }
      }
      catch (SlicException e)
      {
        iterator.remove();
      }
    }
  }

  /**
   * Removes every entry whose verifySignature returns false. loadFromString also runs it on each
   * scratch store before merging.
   */
  private final void removeInactive()
  {
    if (entries == null) {
      return;
    }
    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode node = iterator.next();
      if (!node.verifySignature()) {
        iterator.remove();
      }
    }
  }

  /**
   * Removes entries for which allExpired reports true. cleanup calls it only when its flag is set.
   */
  private final void removeRevoked()
  {
    if (entries == null) {
      return;
    }
    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode node = iterator.next();
      if (node.allExpired()) {
        iterator.remove();
      }
    }
  }

  /**
   * Strips from an incoming batch each node that isDuplicate matches against the existing entries.
   * If reading ids throws, the method stops at once and keeps that node and all later ones. A null
   * or empty batch is only logged.
   */
  private final void removeDuplicates(LinkedList<ConfigNode> nodes)
  {
    if ((null == nodes) || (0 == nodes.size()))
    {
      logger.logp(Level.SEVERE, toString(), strings[18], strings[19]);
      return;
    }
    ListIterator<ConfigNode> iterator = nodes.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode node = iterator.next();
      try
      {
        if (isDuplicate(node)) {
          iterator.remove();
        }
      }
      catch (SlicException e)
      {
        return;
      }
    }
  }

  private LinkedList<FeatureLicense> collectValid(LinkedList<ConfigNode> nodes, License license, CheckContext options)
  {
    if (null == nodes)
    {
      logger.logp(Level.SEVERE, toString(), strings[10], strings[9]);

      return null;
    }
    // Option bit 0x20 requests a check of each certificate against the license.
    boolean checkEach = 0 != (options.getOption() & 0x20);

    LinkedList<FeatureLicense> valid = new LinkedList<FeatureLicense>();
    int status = 0;
    ListIterator<ConfigNode> iterator = nodes.listIterator();
    while (iterator.hasNext())
    {
      ListIterator<FeatureLicense> childIterator = iterator.next().getChildren().listIterator();
      while (childIterator.hasNext())
      {
        FeatureLicense featureLicense = childIterator.next();
        if (checkEach) {
          status = featureLicense.checkLicense(license, defaultOptions);
        }
        if (SlicException.isRecoverable(status)) {
          valid.add(featureLicense);
        }
      }
    }
    // Sorting with EndDateComparator matters: findPrevious later walks the list in this order,
    // before checkLicense re-sorts it.
    if (valid.size() > 1) {
      Collections.sort(valid, EndDateComparator.getInstance());
    }
    return valid;
  }

  /**
   * Re-checks each certificate with the two lowest option bits cleared (mask 0xFFFFFFFC) and
   * removes those that fail in a non-recoverable way, so the list shrinks in place. Failure codes
   * are folded into status, which starts at 1, through matchKnownCode. If nothing fails, 1 is
   * returned.
   */
  private int combineResults(LinkedList<FeatureLicense> licenses, License license, CheckContext options)
  {
    int status = 1;
    if (null == licenses)
    {
      logger.logp(Level.SEVERE, toString(), strings[8], strings[0]);
      return status;
    }
    ListIterator<FeatureLicense> iterator = licenses.listIterator();
    while (iterator.hasNext())
    {
      int result = iterator.next().checkLicense(license, new CheckContext(options.getOption() & 0xFFFFFFFC));
      if (SlicException.isNotRecoverable(result))
      {
        status = SlicException.matchKnownCode(status, result);

        iterator.remove();
      }
    }
    return status;
  }

  /**
   * Picks the usable certificate that expires last. A certificate with no expiration date wins at
   * once with status 0. On equal expiration dates the later one replaces the current best when
   * best.onLinksChanged() is true. If none is usable, the result carries the remembered failing
   * certificate and the folded status, which may leave the certificate null.
   */
  private CheckResult selectBest(LinkedList<FeatureLicense> licenses, License license, CheckContext options)
  {
    if (null == licenses)
    {
      logger.logp(Level.SEVERE, toString(), strings[1], strings[0]);

      return null;
    }
    FeatureLicense best = null;
    FeatureLicense failed = null;
    int status = -2147483629;
    ListIterator<FeatureLicense> iterator = licenses.listIterator();
    while (iterator.hasNext())
    {
      FeatureLicense candidate = iterator.next();
      int result = candidate.checkLicense(license, options);
      if (SlicException.isNotRecoverable(result))
      {
        // Remember the failing certificate only while no usable one has been found.
        if (null == best)
        {
          status = SlicException.matchKnownCode(status, result);
          if (result == status) {
            failed = candidate;
          }
        }
        continue;
      }
      Date expiration = candidate.getExpirationDate();
      if (null == expiration) {
        return new CheckResult(candidate, 0);
      }
      if (null != best)
      {
        if (best.getExpirationDate().equals(expiration))
        {
          if (best.onLinksChanged()) {
            best = candidate;
          }
          continue;
        }
        if (expiration.after(best.getExpirationDate())) {
          best = candidate;
        }
      }
      else
      {
        best = candidate;
      }
    }
    if (null == best) {
      return new CheckResult(failed, status);
    }
    return new CheckResult(best, 0);
  }

  // Walks back over earlier certificates as long as each one covers the start of the current one.
  private FeatureLicense findPrevious(LinkedList<FeatureLicense> licenses, FeatureLicense featureLicense)
  {
    int index = licenses.indexOf(featureLicense);

    FeatureLicense current = featureLicense;
    Date date = current.getActivationDate();
    while (--index >= 0)
    {
      if (null == date) {
        return current;
      }
      FeatureLicense previous = licenses.get(index);

      Date activation = previous.getActivationDate();

      Date expiration = previous.getExpirationDate();
      if (((null == activation) || (activation.before(date))) && ((null == expiration) || (!expiration.before(date))))
      {
        date = activation;
        current = previous;
      }
    }
    return current;
  }

  // Walks forward over later certificates as long as each one starts before the current one ends.
  private FeatureLicense findNext(LinkedList<FeatureLicense> licenses, FeatureLicense featureLicense)
  {
    int index = licenses.indexOf(featureLicense);
    int last = licenses.size() - 1;

    FeatureLicense current = featureLicense;
    Date date = current.getExpirationDate();
    while (++index <= last)
    {
      if (null == date) {
        return current;
      }
      FeatureLicense next = licenses.get(index);
      Date activation = next.getActivationDate();
      Date expiration = next.getExpirationDate();
      if (((null == expiration) || (expiration.after(date))) && ((null == activation) || (!activation.after(date))))
      {
        date = expiration;
        current = next;
      }
    }
    return current;
  }

  /**
   * Returns true only when an earlier entry has both the same serial id and the same fulfillment
   * id. The same serial with a different fulfillment is logged and skipped. The scan stops when it
   * reaches the node itself, so a node already in entries is compared only with entries before it.
   * A null node counts as a duplicate so that the caller drops it.
   */
  private boolean isDuplicate(ConfigNode node)
    throws SlicException
  {
    if (null == node)
    {
      logger.logp(Level.SEVERE, toString(), strings[6], strings[2]);

      return true;
    }
    if ((null == entries) || (0 == entries.size())) {
      return false;
    }
    String fulfillmentId = node.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID);

    String serialId = node.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID);

    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode existing = iterator.next();
      if (existing == node) {
        break;
      }
      String existingFulfillmentId = existing.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID);

      String existingSerialId = existing.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID);

      assert (existingSerialId != null) || (existingFulfillmentId != null);
      if (existingSerialId.equals(serialId))
      {
        if (!existingFulfillmentId.equals(fulfillmentId))
        {
          logger.logp(Level.INFO, toString(), strings[6], strings[4] + serialId + strings[5]);
          continue;
        }
        logger.logp(Level.INFO, toString(), strings[6], strings[4] + serialId + strings[3] + fulfillmentId + strings[7]);

        return true;
      }
    }
    return false;
  }

  /**
   * A null serial or fulfillment id counts as already present. Entries whose ids are both empty
   * are ignored, and an entry whose attributes cannot be read is skipped quietly.
   */
  private final boolean hasLicense(String serialId, String fulfillmentId)
  {
    if (null == serialId) {
      return true;
    }
    if (null == fulfillmentId) {
      return true;
    }
    if ((null == entries) || (0 == entries.size())) {
      return false;
    }
    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode node = iterator.next();
      if (node == null) {
        continue;
      }
      try
      {
        String nodeFulfillmentId = node.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID);

        String nodeSerialId = node.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID);
        if ((nodeSerialId.length() <= 0) && (nodeFulfillmentId.length() <= 0)) {
          continue;
        }
        if ((nodeSerialId.equals(serialId)) && (nodeFulfillmentId.equals(fulfillmentId))) {
          return true;
        }
      }
      catch (SlicException e) {}
    }
    return false;
  }

  // True when another entry with the same serial id has a longer sign date, or the same sign date and a higher fulfillment id.
  private final boolean isNewerVersion(ConfigNode node)
    throws SlicException
  {
    if (null != node)
    {
      String serialId = node.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID);
      if (serialId.length() > 0)
      {
        ListIterator<ConfigNode> iterator = this.entries.listIterator();
        while (iterator.hasNext())
        {
          ConfigNode other = iterator.next();
          if (other == node) {
            continue;
          }
          try
          {
            String otherSerialId = other.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID);
            if (!serialId.equals(otherSerialId)) {
              continue;
            }
            String signDate = node.resolveAttribute(TemporaryLicenseManager.SLIC_SIGN_DATE);
            String otherSignDate = other.resolveAttribute(TemporaryLicenseManager.SLIC_SIGN_DATE);
            if ((signDate.length() > 0) && (otherSignDate.length() > 0) && (otherSignDate.length() > signDate.length())) {
              return true;
            }
            if ((signDate.length() <= 0) || (otherSignDate.length() <= 0) || (!otherSignDate.equals(signDate))) {
              continue;
            }
            String fulfillmentId = node.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID);

            double otherValue = Double.parseDouble(other.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID));
            double value = Double.parseDouble(fulfillmentId);
            if (otherValue > value) {
              return true;
            }
          }
          catch (SlicException e) {}
        }
      }
    }
    return false;
  }

  /**
   * Loads the text into a scratch store and drops entries that fail their signature check. If the
   * flag is set, it marks the survivors so that removeMatchingEntries can remove them later, then
   * merges them through addAll, which also removes duplicates. If nothing survives, a
   * SlicException is thrown. A null or empty source throws with a separate status and message.
   */
  final void loadFromString(String source, boolean flagged)
    throws SlicException
  {
    if ((null != source) && (0 != source.length()))
    {
      LicenseStore store = new LicenseStore(passphraseManager, logger);

      store.load(source);
      store.removeInactive();
      if ((null != store.entries) && (0 != store.entries.size()))
      {
        if (flagged)
        {
          ListIterator<ConfigNode> iterator = store.entries.listIterator();
          while (iterator.hasNext()) {
            iterator.next().setFlagged(true);
          }
        }
        addAll(store.entries);
        return;
      }
      logger.logp(Level.WARNING, toString(), strings[28], strings[29]);

      throw new SlicException(-2147483627, strings[29]);
    }
    String message = null == source ? strings[15] : strings[16];
    logger.logp(Level.SEVERE, toString(), strings[28], message);
    throw new SlicException(-2147483644, message);
  }

  /**
   * Parses the text into a scratch store and removes this store's matching flagged entries.
   * Returns whether any were removed.
   */
  final boolean verifyLicenses(String source)
    throws SlicException
  {
    if ((null != source) && (0 != source.length()))
    {
      LicenseStore store = new LicenseStore(passphraseManager, logger);

      store.load(source);

      return removeMatchingEntries(store.entries);
    }
    logger.logp(Level.SEVERE, toString(), strings[17], null == source ? strings[15] : strings[16]);

    throw new SlicException(-2147483644, null == source ? strings[15] : strings[16]);
  }

  /**
   * Only flagged entries are candidates. An entry is removed when both its serial and fulfillment
   * ids equal those of some node in the given list. Entries loaded unflagged are never removed
   * here.
   */
  boolean removeMatchingEntries(LinkedList<ConfigNode> nodes)
  {
    boolean removed = false;
    if ((null == nodes) || (0 == nodes.size())) {
      return false;
    }
    if (null == entries) {
      return false;
    }
    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode existing = iterator.next();
      ListIterator<ConfigNode> otherIterator = nodes.listIterator();
      while (otherIterator.hasNext())
      {
        ConfigNode other = otherIterator.next();
        try
        {
          if ((existing.isFlagged())
              && (existing.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID).equals(other.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID)))
              && (existing.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID).equals(other.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID))))
          {
            iterator.remove();
            removed = true;
          }
        }
        catch (SlicException e)
        {
          logger.logp(Level.SEVERE, toString(), strings[17], strings[27] + e.toString());
        }
      }
    }
    return removed;
  }

  /**
   * Returns true only if every entry parsed from the source is already known to hasLicense.
   * Returns false if nothing could be stored. A non-null empty list passes the loop and returns
   * true.
   */
  final boolean verifyAll(String source)
    throws SlicException
  {
    LicenseStore store = new LicenseStore(passphraseManager, logger);
    store.load(source);
    if (null == store.entries) {
      return false;
    }
    ListIterator<ConfigNode> iterator = store.entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode node = iterator.next();
      if (!hasLicense(node.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID), node.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Runs in a fixed order: id and verification checks, then the optional allExpired pass, then the
   * signature pass.
   */
  final void cleanup(boolean removeAllExpired)
  {
    removeExpired();
    if (removeAllExpired) {
      removeRevoked();
    }
    removeInactive();
  }

  /**
   * Removes duplicates from the incoming list itself before appending, so the caller's list is
   * changed too.
   */
  void addAll(LinkedList<ConfigNode> nodes)
  {
    if ((null == nodes) || (0 == nodes.size())) {
      return;
    }
    if (null == entries) {
      entries = new LinkedList<ConfigNode>();
    }
    removeDuplicates(nodes);
    entries.addAll(nodes);
  }

  /**
   * Each early exit returns a null certificate. With no entries, or no certificate passing
   * collectValid, the status is -2147483629. If combineResults empties the list, its folded status
   * is returned. Otherwise the selectBest result is returned after the License has been filled
   * from the first, selected and last certificates.
   */
  final CheckResult checkLicense(License license, CheckContext options)
  {
    if ((null == entries) || (0 == entries.size()))
    {
      logger.logp(Level.INFO, toString(), strings[24], strings[22]);

      return new CheckResult(null, -2147483629);
    }
    LinkedList<FeatureLicense> candidates = collectValid(entries, license, options);
    if (candidates.size() <= 0)
    {
      String featureName = license.getFeatureName();

      logger.logp(Level.INFO, toString(), strings[24], strings[23] + featureName + strings[21]);

      return new CheckResult(null, -2147483629);
    }
    int status = combineResults(candidates, license, options);
    if (candidates.size() <= 0)
    {
      String featureName = license.getFeatureName();

      logger.logp(Level.INFO, toString(), strings[24], strings[26] + featureName + strings[25]);

      return new CheckResult(null, status);
    }
    CheckResult result = selectBest(candidates, license, options);

    FeatureLicense selected = result.getLicense();

    FeatureLicense first = findPrevious(candidates, selected);

    // Must come after findPrevious and before findNext, because each walk relies on the list order
    // current at that moment.
    Collections.sort(candidates, StartDateComparator.getInstance());

    FeatureLicense last = findNext(candidates, selected);

    license.initFromCertificates(first, selected, last, candidates);

    return result;
  }

  LicenseStore(SlsPassphraseManager passphraseManager, LicenseContext context)
    throws SlicException
  {
    this(context);
    this.passphraseManager = passphraseManager;
  }

  /**
   * The two-argument constructor delegates here and then sets the passphrase manager, so stores
   * built with this one alone have a null manager.
   */
  LicenseStore(LicenseContext context)
    throws SlicException
  {
    defaultOptions = new CheckContext(32);

    initPolicy();

    logger = context;
  }

  final SlsPassphraseManager getPassphraseManager()
  {
    return passphraseManager;
  }

  final void load(String source)
    throws SlicException
  {
    loadSource(source, null, false);
  }

  final void loadWithKey(String source, String key)
    throws SlicException
  {
    loadSource(source, key, false);
  }

  /**
   * A loader failure is logged with the source text and rethrown as a new SlicException with the
   * same status.
   */
  final void loadSource(String source, String key, boolean flag)
    throws SlicException
  {
    LicenseLoader loader = new LicenseLoader(logger);
    try
    {
      loader.loadString(this, source, key, flag);
    }
    catch (SlicException e)
    {
      logger.logp(Level.WARNING, toString(), strings[13], strings[12] + source + strings[11] + e.toString());

      throw new SlicException(e.getStatus(), strings[14] + e.toString());
    }
  }

  /**
   * File.listFiles returns null when the path is not a directory or cannot be read, and then
   * nothing is loaded. A file that fails to load is logged and skipped, so one bad file does not
   * stop the rest.
   */
  final void loadDirectory(File directory)
    throws SlicException
  {
    File[] files = directory.listFiles(LicenseFileFilter.create());
    if (null == files) {
      return;
    }
    LicenseLoader loader = new LicenseLoader(logger);
    for (int i = 0; i < files.length; i++) {
      try
      {
        loader.loadFile(this, files[i]);
      }
      catch (SlicException e)
      {
        logger.logp(Level.WARNING, toString(), strings[13], strings[20] + files[i].getPath() + strings[11] + e.toString());
      }
    }
  }

  /**
   * Appends without any duplicate check. It also links the node back to this store through
   * setPrev.
   */
  final void addEntry(ConfigNode node)
  {
    if (null == entries) {
      entries = new LinkedList<ConfigNode>();
    }
    entries.add(node);

    node.setPrev(this);

    notifyChanged();
  }

  final LinkedList<ConfigNode> getEntries()
  {
    return entries;
  }

  /**
   * The arguments are ignored; the result is always a SlicException with status 0.
   */
  final SlicException newError(License license, CheckContext options, FeatureLicense featureLicense)
  {
    return new SlicException(0);
  }

  // Sums the meter counts of the valid certificates, capping at Long.MAX_VALUE.
  long sumDuration(License license)
  {
    long total = 0L;
    long cumulative = 0L;
    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext())
    {
      ConfigNode node = iterator.next();
      ListIterator<FeatureLicense> childIterator = node.getChildren().listIterator();
      while (childIterator.hasNext())
      {
        FeatureLicense featureLicense = childIterator.next();
        if (!SlicException.isRecoverable(featureLicense.checkLicense(license, new CheckContext(63)))) {
          continue;
        }
        long count = featureLicense.getMeterCount();
        boolean linked = featureLicense.onLinksChanged();
        if (Long.MAX_VALUE == count)
        {
          if (linked)
          {
            cumulative = Long.MAX_VALUE;
            continue;
          }
          return Long.MAX_VALUE;
        }
        if (count <= 0L) {
          continue;
        }
        if (linked)
        {
          if (Long.MAX_VALUE - cumulative < count) {
            cumulative = Long.MAX_VALUE;
          } else {
            cumulative += count;
          }
          continue;
        }
        boolean superseded;
        try
        {
          superseded = isNewerVersion(node);
        }
        catch (SlicException e)
        {
          continue;
        }
        if (superseded) {
          continue;
        }
        if (Long.MAX_VALUE - total < count) {
          return Long.MAX_VALUE;
        }
        total += count;
      }
    }
    if (total > 0L) {
      return total;
    }
    return cumulative;
  }

  /**
   * Entries come in through addEntry, so unlike addAll no duplicate removal happens. The returned
   * SlicException has status 0.
   */
  final SlicException merge(LicenseStore other)
  {
    ListIterator<ConfigNode> iterator = other.getEntries().listIterator();
    while (iterator.hasNext()) {
      addEntry(iterator.next());
    }
    return createExpiredError();
  }

  /**
   * Re-running initPolicy and then restoring the saved reference leaves policy pointing at the
   * same object it held before the call.
   */
  final void reset2()
  {
    LicenseLevel savedPolicy = policy;

    initPolicy();

    policy = savedPolicy;
  }

  final void setPolicy(LicenseLevel policy)
  {
    this.policy = policy;
  }

  final SlicException createRevokedError()
  {
    return new SlicException(0);
  }

  final SlicException createExpiredError()
  {
    return new SlicException(0);
  }

  /**
   * Wraps the XML of each entry, in list order, between the document start and root tokens.
   */
  final String toFormattedString(boolean flag)
  {
    StringBuffer buffer = new StringBuffer(XmlTokens.DOCUMENT_START);

    buffer.append(XmlTokens.ROOT_OPEN);

    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext()) {
      buffer.append(iterator.next().toXml(flag));
    }
    buffer.append(XmlTokens.ROOT_CLOSE);

    return buffer.toString();
  }

  /**
   * Each search starts again from the beginning. The separator goes in one character into each
   * adjacent end/start pair, and the loop ends once no such pair remains.
   */
  final String toEscapedString(boolean flag)
  {
    StringBuffer buffer = new StringBuffer(toFormattedString(flag));

    int index = buffer.indexOf(XmlTokens.ELEMENT_END + XmlTokens.ELEMENT_START);
    while (-1 != index)
    {
      index++;
      buffer.insert(index, XmlTokens.LINE_SEPARATOR);

      index = buffer.indexOf(XmlTokens.ELEMENT_END + XmlTokens.ELEMENT_START);
    }
    return new String(buffer);
  }

  /**
   * Unlike verifyAll, one entry already known to hasLicense is enough for true. An empty or null
   * load gives false.
   */
  final boolean verifyEach(String source)
    throws SlicException
  {
    LicenseStore store = new LicenseStore(passphraseManager, logger);

    store.load(source);

    LinkedList<ConfigNode> nodes = store.getEntries();
    if ((null == nodes) || (0 == nodes.size())) {
      return false;
    }
    for (ConfigNode node : nodes) {
      if (hasLicense(node.resolveAttribute(TemporaryLicenseManager.SLIC_SERIAL_ID), node.resolveAttribute(TemporaryLicenseManager.SLIC_FULFILLMENT_ID))) {
        return true;
      }
    }
    return false;
  }

  // Returns true as soon as an entry fails signature verification.
  final boolean allValid()
  {
    ListIterator<ConfigNode> iterator = entries.listIterator();
    while (iterator.hasNext()) {
      if (!iterator.next().verifySignature()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Filled once at class load from encoded. The methods above index it by position to build log
   * messages and exception texts.
   */
  private static final String[] strings;

  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    strings = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      strings[i] = decode(encoded[i]);
    }
  }

  // XOR each character with a five-value key that repeats over the string.
  private static String decode(String value)
  {
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 11;
        break;
      case 1: 
        key = 73;
        break;
      case 2: 
        key = 9;
        break;
      case 3: 
        key = 76;
        break;
      default: 
        key = 121;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
