package com.lanretro.slic.ipl;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanretro.slic.ipl.GeneralError.Reason;

final class ResponseCollector {
	private Set<FulfillmentError> errors = new HashSet<FulfillmentError>();
	private final boolean mergeError(final FulfillmentError error) {
        if (null == error) {
            return false;
        }
        boolean result = false;
        /*
         * The goal here is to merge multiple errors of the same type into a
         * single error that contains multiple serial numbers to which that
         * error applies.
         */
        final Set<String> newSNs = error.getSerialNumbers();
        for (final FulfillmentError knownError : errors) {
            if (error.isSameError(knownError)) {
                result = true;
                knownError.getSerialNumbers().addAll(newSNs);
                break;
            }
        }
        return result;
    }
    private Set<String> requestedSerials = null;
    private static final String ERROR_TYPE_PREFIX;

    static {
        final char[] chars = "".toCharArray();
        // Each character is XORed with a five-value rolling key.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        ERROR_TYPE_PREFIX = new String(chars).intern();
    }

    private void addError(final FulfillmentError error) {
        if (mergeError(error)) {
            /*
             * The same error has been added already.
             */
            return;
        }
        errors.add(error);
    }
    ResponseCollector() {
    }
    ResponseCollector(final Set<String> serialNumbers) {
        this.requestedSerials = serialNumbers;
    }
    void mergeFrom(final ResponseCollector data) {
        for (final FulfillmentError error : data.getErrors()) {
            if (null != error) {
                addError(error);
            }
        }
    }
    void parseErrors(final NodeList list) throws GeneralError {
    	int i = 0;
        for (; i < list.getLength(); i++) {
            final DownloadError error = ErrorParser
                .parseError((Element) list.item(i));
            if (null != error) {
                if (error instanceof GeneralError) {
                    throw (GeneralError) error;
                } else if (error instanceof FulfillmentError) {
                    final FulfillmentError fulfillErr = (FulfillmentError) error;
                    /*
                     * The error reply from the server may not contain the
                     * serial numbers to which the error applies. We populate
                     * such errors with the serials provided originally in the
                     * server request.
                     */
                    if (0 == fulfillErr.getSerialNumbers().size()) {
                        fulfillErr.setSerialNumbers(requestedSerials);
                    }
                    addError(fulfillErr);
                } else {
                    throw new GeneralError(Reason.INTERNAL_ERROR, new StringBuilder()
                        .append(ERROR_TYPE_PREFIX).append(error.getClass().getSimpleName()).toString());
                }
            }
        }
    }
    final Set<FulfillmentError> getErrors() {
        return errors;
    }
}
