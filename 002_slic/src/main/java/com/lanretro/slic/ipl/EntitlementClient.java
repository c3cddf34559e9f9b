/*
 * Sends registration requests for serial numbers to an entitlement server over one shared HTTPS
 * connector, and turns the replies into entitlements and fulfillment errors. The setters for
 * timeouts, proxy and charset update static fields. Once setURL has created the connector, they
 * also push each change into it; until then send fails with an internal error. createRequestArray
 * splits a request into batches of at most ten serial numbers. sendRequests builds and sends the
 * XML for each batch and gathers the entitlements and merged errors into one Response. sendAck
 * posts received serial numbers back without reading a reply.
 */
package com.lanretro.slic.ipl;

import java.io.IOException;
import java.io.StringReader;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.lanretro.http.HttpsConnector;
import com.lanretro.slic.ipl.GeneralError.Reason;
import com.lanretro.xml.XmlParsers;

public final class EntitlementClient {
    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    private static final int DEFAULT_READ_TIMEOUT = 30000;
    /**
     * Largest number of serial numbers per request; createRequestArray and partition cut larger
     * sets into chunks of this size.
     */
    private static final int BATCH_SIZE = 10;
    private static final Charset DEFAULT_CHARSET;
    /**
     * Current connect and read timeouts in milliseconds; they are kept even with no connector so
     * that setURL can hand them to the new one.
     */
    private static int connectTimeout;
    private static int readTimeout;
    private static Charset charset;
    /**
     * Serializes the connect/read pairs in send and sendAck and the timeout, proxy and URL changes
     * on the shared connector.
     */
    private static final Object lock = new Object();
    /**
     * Null until setURL runs; while it is null, send throws and sendAck does nothing.
     */
    private static HttpsConnector connector;
    private static String[] headers;
    private static Proxy proxy;
    /**
     * Texts decoded once in the static block; they are used by index as header values and as
     * validation messages.
     */
    private static final String[] STRINGS;
    private static DocumentBuilder documentBuilder;
    /**
     * Rebuilds the request headers. One entry ends with the current charset name, so this must run
     * again whenever charset changes, and STRINGS and charset must already be set.
     */
    private static void initHeaders() {
        headers = new String[] {STRINGS[2], STRINGS[6] + charset.name(),
                STRINGS[4], STRINGS[3], STRINGS[5], ""};
    }
    /**
     * Splits the set into partitionCount chunks: each chunk but the last takes the next BATCH_SIZE
     * entries, and the last takes the rest. For 25 serial numbers and a count of 3, the chunks
     * cover indexes 0–9, 10–19 and 20–24. The count must match the set size as createRequestArray
     * computes it, or subList is asked for indexes past the end.
     */
    private static List<Set<String>> partition(final Set<String> serialNumbers, final int partitionCount) {
        final List<String> serialNumberList = new ArrayList<String>(serialNumbers);
        final List<Set<String>> result = new ArrayList<Set<String>>();
        int startIdx = 0;
        for (int idx = 0; idx < (partitionCount - 1); idx++) {
            // The += inside the call gives this chunk's end and leaves startIdx at the start of
            // the next chunk.
            result.add(new HashSet<String>(serialNumberList.subList(startIdx, startIdx += BATCH_SIZE)));
        }
        // The last partition will contain any remaining serial numbers.
        result.add(new HashSet<String>(serialNumberList.subList(startIdx, serialNumbers.size())));
        return result;
    }
    /**
     * Values that begin with a fixed table prefix are SYMXML entitlements; all others are string
     * keys.
     */
    private static final EntitlementType entitlementTypeOf(final String value) {
        return value.startsWith(STRINGS[1]) ? EntitlementType.SYMXML : EntitlementType.STRING_KEY;
    }
    /**
     * Collects errors under two element names into one collector seeded with the request's serial
     * numbers, which fill in errors that carry none. A GeneralError met while parsing propagates.
     */
    private static ResponseCollector parseErrors(final Document doc, final Set<String> serialNumbers) throws GeneralError {
        final ResponseCollector data = new ResponseCollector(serialNumbers);
        // Parse errors.
        NodeList nl = doc.getElementsByTagName(XorStringTable.DECODED_12);
        if (null != nl) {
            data.parseErrors(nl);
        }
        nl = doc.getElementsByTagName(XorStringTable.DECODED_11);
        if (null != nl) {
            data.parseErrors(nl);
        }
        return data;
    }
    /**
     * Appends the source type, serials, locale, product IDs, a fixed value, the contact and the
     * company info in this order, then submits to produce the XML; a SOAP failure becomes an
     * internal error.
     */
    private static RegistrationRequest buildRequestXml(final Request request, final CompanyInfo company,
            final TechnicalContactInfo contact) throws GeneralError {
        final RegistrationRequest requestXml = new RegistrationRequest();
        // Add the request source type.
        requestXml.appendSourceType(request.getSourceType());
        requestXml.appendList(request.getSerialNumbers());
        requestXml.appendLocale(request.getLocale());
        // Add product IDs.
        requestXml.appendValueList(request.getProductIDs());
        requestXml.appendFixedValue();
        requestXml.appendTechnicalContact(contact);
        requestXml.appendCompanyInfo(company);
        try {
            requestXml.submit();
        } catch (SOAPException s) {
            throw new GeneralError(Reason.INTERNAL_ERROR, s);
        }
        return requestXml;
    }
    /**
     * Returns the raw response text. Connect and read happen inside one lock, so no other thread
     * can use the connector between them. A connect failure maps to SERVER_CONNECTION_FAILURE and
     * a read failure to SERVER_COMMUNICATION_FAILURE, so callers can tell the two apart.
     */
    private static String send(final String request) throws GeneralError {
        if (null == connector) {
            throw new GeneralError(Reason.INTERNAL_ERROR, STRINGS[0]);
        }
        String result;
        // Data is sent to, and received from, the entitlement server through a
        // URL connection.
        synchronized (lock) {
            try {
                connector.connect(request);
            } catch (IOException ex) {
                throw new GeneralError(Reason.SERVER_CONNECTION_FAILURE, ex);
            }
            try {
                result = connector.readResponse();
            } catch (IOException ex) {
                throw new GeneralError(Reason.SERVER_COMMUNICATION_FAILURE,
                        ex);
            }
        }
        return result;
    }
    /**
     * The value is stored first, so a connector created later by setURL also gets it; an existing
     * connector is updated under the lock.
     */
    public static void setConnectTimeout(final int msec) {
        connectTimeout = msec;
        if (null != connector) {
            synchronized (lock) {
                connector.setConnectTimeout(connectTimeout);
            }
        }
    }
    /**
     * Same pattern as setConnectTimeout, for the read timeout.
     */
    public static void setReadTimeout(final int msec) {
        readTimeout = msec;
        if (null != connector) {
            synchronized (lock) {
                connector.setReadTimeout(readTimeout);
            }
        }
    }
    /**
     * Replaces any existing connector with one built from the current timeouts, proxy, charset and
     * headers, so settings made earlier carry over.
     */
    public static void setURL(final URL url) throws GeneralError {
        synchronized (lock) {
            connector = new HttpsConnector(url, connectTimeout, readTimeout,
                    proxy, SslContextHolder.getSocketFactory());
            connector.setRequestCharset(charset);
            connector.setRequestProperties(headers);
        }
    }
    public static URL getURL() {
        return null == connector ? null : connector.getUrl();
    }
    /**
     * Stored for later setURL calls even when no connector exists yet.
     */
    public static void setProxy(final Proxy proxy) {
        EntitlementClient.proxy = proxy;
        if (null == connector) {
            return;
        }
        synchronized (lock) {
            connector.setProxy(proxy);
        }
    }
    /**
     * Splits a request into (size - 1) / BATCH_SIZE + 1 requests that share the original product
     * IDs, locale and source type. For 25 serial numbers that is 3 requests holding 10, 10 and 5.
     * For 10 or fewer, including an empty set where (0 - 1) / 10 truncates to 0, the array holds
     * only the original request.
     */
    public static Request[] createRequestArray(final Request request) {
        final Set<String> serialNumbersAll = request.getSerialNumbers();
        final int size = serialNumbersAll.size();
        final int partitionCount = (size - 1) / BATCH_SIZE + 1;
        final Request[] result = new Request[partitionCount];
        if (BATCH_SIZE < size) {
            final Set<String> productIDs = request.getProductIDs();
            final Locale locale = request.getLocale();
            final RequestSourceType src = request.getSourceType();
            int idx = 0;
            final List<Set<String>> partitions = partition(serialNumbersAll,
                    partitionCount);
            for (final Set<String> sn : partitions) {
                result[idx++] = new Request(sn, productIDs, locale, src);
            }
        } else {
            result[0] = request;
        }
        return result;
    }
    static String sendRequestXml(final Request request,
        final CompanyInfo company, final TechnicalContactInfo contact)
        throws GeneralError {
        final RegistrationRequest requestXml = buildRequestXml(request, company, contact);
        /*
         * If the connection to the server is broken handler needs to know the
         * exact exception type.
         */
        return send(requestXml.toString());
    }
    /**
     * Sends each request in order, adding its entitlements and merging its errors into the running
     * totals. The empty check looks at those totals, so a response is rejected as invalid only if
     * nothing has been collected yet. Any GeneralError stops the remaining requests.
     */
    public static Response sendRequests(final Request[] requests,
        final CompanyInfo company, final TechnicalContactInfo contact)
        throws GeneralError {
        final Set<Entitlement> entitlements = new HashSet<Entitlement>();
        final ResponseCollector errdata = new ResponseCollector();
        for (final Request req : requests) {
            final String response = sendRequestXml(req, company, contact);
            entitlements.addAll(parseEntitlementList(response));
            final ResponseCollector data = parseResponse(response,
                    req.getSerialNumbers());
            errdata.mergeFrom(data);
            if ((0 == entitlements.size()) && (0 == errdata.getErrors().size())) {
                throw new GeneralError(Reason.SERVER_RESPONSE_INVALID, response);
            }
        }
        return new Response(entitlements, errdata.getErrors());
    }
    /**
     * Reads each item id and its value from the response and types it by the value's prefix; any
     * exception from the parser becomes SERVER_RESPONSE_INVALID.
     */
    static final List<Entitlement> parseEntitlementList(final String response)
        throws GeneralError {
        final List<Entitlement> result = new ArrayList<Entitlement>();
        try {
            final ResponseParser parser = new ResponseParser(response);
            for (final String id : parser.getItems()) {
                final String value = parser.getValue(id);
                final EntitlementType type = entitlementTypeOf(value);
                result.add(new Entitlement(type, id, value));
            }
        } catch (final Exception ex) {
            throw new GeneralError(Reason.SERVER_RESPONSE_INVALID, ex);
        }
        return result;
    }
    /**
     * Posts the distinct serial numbers of the given entitlements, then disconnects without
     * reading a reply, and swallows every exception. It does nothing with no connector or with a
     * null or empty set.
     */
    public static void sendAck(final Set<Entitlement> entitlements) {
        if (null == connector) {
            return;
        }
        if (null != entitlements && 0 < entitlements.size()) {
            final Set<String> sns = new HashSet<String>();
            for (final Entitlement ent : entitlements) {
                sns.add(ent.getSerialNumber());
            }
            try {
                final SubmitRequest s = new SubmitRequest(sns);
                synchronized (lock) {
                    connector.connect(s.toString());
                    connector.disconnect();
                }
            } catch (final Exception e) {
                // Acknowledgement failures are ignored.
            }
        }
    }
    /**
     * DocumentBuilder instances are not thread-safe and this one is shared, so parsing is
     * synchronized on it. Malformed XML maps to SERVER_RESPONSE_INVALID.
     */
    static final ResponseCollector parseResponse(final String response,
            final Set<String> serialNumbers) throws GeneralError {
        final Document doc;
        synchronized (documentBuilder) {
            try {
                doc = documentBuilder.parse(new InputSource(new StringReader(response)));
            } catch (SAXException ex) {
                throw new GeneralError(Reason.SERVER_RESPONSE_INVALID, ex);
            } catch (IOException ex) {
                // Won't happen.
                throw new GeneralError(Reason.INTERNAL_ERROR, ex);
            }
        }
        /*
         * Retrieve the errors from the response.
         */
        return parseErrors(doc, serialNumbers);
    }
    /**
     * Checks the request, serial numbers, product IDs, locale and source type in that order. It
     * throws INVALID_REQUEST with a table message for the first one that is null or empty.
     */
    public static void validateRequest(final Request request)
        throws GeneralError {
        if (null == request) {
            throw new GeneralError(Reason.INVALID_REQUEST, STRINGS[11]);
        }
        final Set<String> serialNumbers = request.getSerialNumbers();
        if ((null == serialNumbers) || (0 == serialNumbers.size())) {
            throw new GeneralError(Reason.INVALID_REQUEST, STRINGS[9]);
        }
        final Set<String> productIDs = request.getProductIDs();
        if ((null == productIDs) || (0 == productIDs.size())) {
            throw new GeneralError(Reason.INVALID_REQUEST, STRINGS[8]);
        }
        if (null == request.getLocale()) {
            throw new GeneralError(Reason.INVALID_REQUEST, STRINGS[10]);
        }
        if (null == request.getSourceType()) {
            throw new GeneralError(Reason.INVALID_REQUEST, STRINGS[7]);
        }
    }
    /**
     * Sets the character set used for the entitlement requests sent to the
     * server.
     * <p>
     * Specifying a null value is the same as specifying the default character
     * set as identified by {@link java.nio.charset.Charset#defaultCharset()}.
     *
     * @param encoding
     *            character
     *            set.
     */
    public void setCharacterSet(final Charset encoding) {
        charset = null == encoding ? Charset.defaultCharset() : encoding;
        // The headers embed the charset name, so they are rebuilt and re-applied together with the
        // charset.
        initHeaders();
        if (null != connector) {
            connector.setRequestCharset(charset);
            connector.setRequestProperties(headers);
        }
    }


    private EntitlementClient() {
    }

    // First step of the string decoding: a single-character string has its
    // character masked.
    private static char[] unmask(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Second step of the string decoding: every character is XORed with a
    // five-value rolling key.
    private static String decode(final char[] chars) {
        // The position modulo 5 picks which of five keys is XORed into each character, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // STRINGS must be filled before initHeaders, which indexes it, and charset and the
        // timeouts take their defaults here before any setter can run.
        STRINGS = new String[] {
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
        };
        documentBuilder = XmlParsers.newDocumentBuilder();
        DEFAULT_CHARSET = Charset.forName(decode(unmask("")));
        connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        readTimeout = DEFAULT_READ_TIMEOUT;
        charset = DEFAULT_CHARSET;
        // Connections are direct until setProxy is called.
        proxy = Proxy.NO_PROXY;
        initHeaders();
    }
}
