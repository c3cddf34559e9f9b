package com.lanretro.sepm.console.common;

import com.lanretro.sepm.core.common.util.ServerUtil;
import com.lanretro.sepm.core.exception.InvalidArgumentException;
import com.lanretro.sepm.core.localization.LocalizationService;
import com.lanretro.sepm.core.localization.ResourceBundleService;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

/**
 * Provides some utility methods which the controller classes can use.
 */
public class ControllerHelper {
    /**
     * One bundle shared by all static helpers, fetched once when the class loads, so message
     * lookups never re-read it per call.
     */
    private static ResourceBundleService rb = ServerUtil.getResourceBundle();

    /**
     * This method verifies the errors and stores error messages string list
     * to ModelMap. This method depends on ModelMap and here is what it does:
     * For each of the fields with error, if there is a default message,
     *         the message will be added to the error string list;
     *         if there is no default message (which basically means all the
     *         annotation messages will have no effect), message will be
     *         fetched from resource bundle based on the key and added to the
     *         error string list.
     *
     * @param model         error string list will be added to this
     * @param bindingResult used to acquire errors
     * @param locale        fetch messages form the resource bundle
     */
    public static void handleErrors(ModelMap model, BindingResult bindingResult, Locale locale) {
        // Builds a new list on every call, so this replaces any "errorMessages" already in the
        // model rather than adding to it. Only FieldErrors are read; global errors in
        // bindingResult are skipped.
        List<String> errorMsgs = new ArrayList<String>();
        for (Object object : bindingResult.getAllErrors()) {
            if (object instanceof FieldError) {
                FieldError fieldError = (FieldError) object;
                // A default message takes priority. Only when it is null is the error code used as
                // a bundle key, so codes added with a message text never reach the bundle.
                if (fieldError.getDefaultMessage() == null) {
                    errorMsgs.add(rb.getMessage(fieldError.getCode(), locale));
                } else {
                    errorMsgs.add(fieldError.getDefaultMessage());
                }
            }
        }

        model.addAttribute("errorMessages", errorMsgs);
    }

    /**
     * Add a binding error with specified error key
     *
     * @param objName      - Specifies the object Name which should be used by default to reference a given field
     * @param errKey       - Error key corresponding to message code in the properties file
     * @param bindingResult
     * @param request
     */
    public static void addBindingError(String objName, String errKey, BindingResult bindingResult, HttpServletRequest request) {
        // An empty field name ties the error to the whole object rather than to one input field.
        addBindingError(objName, "", errKey, bindingResult, request);
    }

    /**
     * Add a binding error with specified error key
     *
     * @param objName - Specifies the object Name which should be used by default to reference a given field
     * @param fieldName    - Name of the field to which an error message has to be shown on GUI
     * @param errKey       - Error key corresponding to message code in the properties file
     * @param bindingResult
     * @param request
     */
    public static void addBindingError(String objName, String fieldName, String errKey, BindingResult bindingResult, HttpServletRequest request) {
        addBindingError(objName, fieldName, errKey, bindingResult, request, null );
    }

    /**
     * Add a binding error with specified error key
     *
     * @param objName - Specifies the object Name which should be used by default to reference a given field
     * @param fieldName    - Name of the field to which an error message has to be shown on GUI
     * @param errKey       - Error key corresponding to message code in the properties file
     * @param bindingResult
     * @param request
     * @param objs - An array of objects used while formatting the messages.
     */
    public static void addBindingError(String objName, String fieldName, String errKey, BindingResult bindingResult, HttpServletRequest request,
                                       Object [] objs) {
        Locale locale = LocalizationService.getLocale(request);

        FieldError errObj = null;
        // A null or empty argument array both take the no-argument lookup, so a message with
        // placeholders is then returned without substitution.
        if ( objs != null && objs.length > 0 ) {
            errObj = new FieldError(objName, fieldName, rb.getMessage(errKey, objs, locale));
        } else {
            errObj = new FieldError(objName, fieldName, rb.getMessage(errKey, locale));
        }
        bindingResult.addError(errObj);
    }

    /**
     * Add an error to the errors that already exists inside model
     *
     * @param fieldName
     * @param errKey
     * @param model
     * @param request
     */
    public static void addError(String fieldName, String errKey, ModelMap model, HttpServletRequest request) {
        List<String> errorMsgs = null;
        Locale locale = LocalizationService.getLocale(request);

        // Appends to a list already in the model, so repeated calls pile up messages, and messages
        // from handleErrors are kept. The stored list is changed in place and stored again under
        // the same key.
        Object errorsObj = model.get("errorMessages");
        if (errorsObj != null && errorsObj instanceof List) {
            errorMsgs = (ArrayList<String>) errorsObj;
        } else {
            errorMsgs = new ArrayList<String>();
        }

        errorMsgs.add(rb.getMessage(errKey, locale));
        model.addAttribute("errorMessages", errorMsgs);
    }

    /**
     * Gets the string type parameter from request object
     *
     * @param request http request object
     * @param name    the name of the attribute
     * @return String the value of the attribute
     */
    public static String getParam(HttpServletRequest request, String name) {
        // Null when the parameter is absent, never trimmed to null: a blank value comes back as
        // "".
        String value = request.getParameter(name);
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    /**
     * Gets the integer type parameter from request object
     *
     * @param request http request object
     * @param name    the name of the attribute
     * @return the value of the attribute
     */
    public static int getInt(HttpServletRequest request, String name)
            throws InvalidArgumentException {
        try {
            // Missing, empty or whitespace-only parameters give -1, so an explicit "-1" can't be
            // told apart from an absent one. " 42 " gives 42 because getParam trims first.
            int result = -1;
            String value = ControllerHelper.getParam(request, name);
            if (!StringUtils.isBlank(value)) {
                result = Integer.parseInt(value);
            }
            return result;
        } catch (NumberFormatException e) {
            throw new InvalidArgumentException("error.invalidInt");
        }
    }

    /**
     * Gets the boolean type parameter from request object
     *
     * @param request http request object
     * @param name    the name of the attribute
     * @return the value of the attribute
     */
    public static boolean getBoolean(HttpServletRequest request, String name) {
        boolean result = false;
        String value = ControllerHelper.getParam(request, name);
        // Boolean.valueOf is true only for "true" in any case; "1", "yes" and "on" all give false,
        // as does a missing parameter.
        if (value != null) {
            result = Boolean.valueOf(value);
        }
        return result;
    }

    /**
     * Gets admin user object from the session
     *
     * @param request http request object
     * @return AdministratorTO - the user object
     */
    public static AdministratorTO getSessionUser(HttpServletRequest request) {
        // getSession() creates a session if none exists, so this never fails for lack of one; it
        // returns null when no user was stored.
        HttpSession session = request.getSession();
        return (AdministratorTO) session.getAttribute("loggedInUser");
    }

    /**
     * Sets admin user object from the session
     *
     * @param request http request object
     * @param adminTO the user object
     */
    public static void setSessionUser(HttpServletRequest request, AdministratorTO adminTO) {
        HttpSession session = request.getSession();
        // "loggedInUser" must match the key read in getSessionUser and removed in
        // resetSessionUser.
        session.setAttribute("loggedInUser", adminTO);
    }

    /**
     * Resets the user object from the session
     *
     * @param request http request object
     */
    public static void resetSessionUser(HttpServletRequest request) {
        HttpSession session = request.getSession();
        session.removeAttribute("loggedInUser");
    }

    /**
     * Returns a new list of 24 zero-padded hours, "00" to "23", in order; callers may change it
     * without affecting later calls.
     */
    public static List<String> getTime24HourList() {
        List<String> timeHourList = new LinkedList<String>();
        timeHourList.add("00");
        timeHourList.add("01");
        timeHourList.add("02");
        timeHourList.add("03");
        timeHourList.add("04");
        timeHourList.add("05");
        timeHourList.add("06");
        timeHourList.add("07");
        timeHourList.add("08");
        timeHourList.add("09");
        timeHourList.add("10");
        timeHourList.add("11");
        timeHourList.add("12");
        timeHourList.add("13");
        timeHourList.add("14");
        timeHourList.add("15");
        timeHourList.add("16");
        timeHourList.add("17");
        timeHourList.add("18");
        timeHourList.add("19");
        timeHourList.add("20");
        timeHourList.add("21");
        timeHourList.add("22");
        timeHourList.add("23");
        return timeHourList;
    }

    /**
     * Returns a new list of 60 zero-padded minutes, "00" to "59", in order.
     */
    public static List<String> getTimeMinuteList() {
        List<String> timeMinuteList = new LinkedList<String>();
        timeMinuteList.add("00");
        timeMinuteList.add("01");
        timeMinuteList.add("02");
        timeMinuteList.add("03");
        timeMinuteList.add("04");
        timeMinuteList.add("05");
        timeMinuteList.add("06");
        timeMinuteList.add("07");
        timeMinuteList.add("08");
        timeMinuteList.add("09");
        timeMinuteList.add("10");
        timeMinuteList.add("11");
        timeMinuteList.add("12");
        timeMinuteList.add("13");
        timeMinuteList.add("14");
        timeMinuteList.add("15");
        timeMinuteList.add("16");
        timeMinuteList.add("17");
        timeMinuteList.add("18");
        timeMinuteList.add("19");
        timeMinuteList.add("20");
        timeMinuteList.add("21");
        timeMinuteList.add("22");
        timeMinuteList.add("23");
        timeMinuteList.add("24");
        timeMinuteList.add("25");
        timeMinuteList.add("26");
        timeMinuteList.add("27");
        timeMinuteList.add("28");
        timeMinuteList.add("29");
        timeMinuteList.add("30");
        timeMinuteList.add("31");
        timeMinuteList.add("32");
        timeMinuteList.add("33");
        timeMinuteList.add("34");
        timeMinuteList.add("35");
        timeMinuteList.add("36");
        timeMinuteList.add("37");
        timeMinuteList.add("38");
        timeMinuteList.add("39");
        timeMinuteList.add("40");
        timeMinuteList.add("41");
        timeMinuteList.add("42");
        timeMinuteList.add("43");
        timeMinuteList.add("44");
        timeMinuteList.add("45");
        timeMinuteList.add("46");
        timeMinuteList.add("47");
        timeMinuteList.add("48");
        timeMinuteList.add("49");
        timeMinuteList.add("50");
        timeMinuteList.add("51");
        timeMinuteList.add("52");
        timeMinuteList.add("53");
        timeMinuteList.add("54");
        timeMinuteList.add("55");
        timeMinuteList.add("56");
        timeMinuteList.add("57");
        timeMinuteList.add("58");
        timeMinuteList.add("59");
        return timeMinuteList;
    }

    /**
     * Orders keys by the labels they map to in base, ignoring case, not by the keys themselves.
     * Every key compared must be in base, since a missing one gives a null label.
     */
    private static class ValueComparator implements Serializable, Comparator<Object> {

        static final long serialVersionUID = 1L;

        Map<String, String> base;

        public ValueComparator(Map<String, String> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        @Override
        public int compare(Object a, Object b) {
            // Two keys whose labels differ only in case compare as 0, so a TreeMap using this
            // keeps just one of them.
            return base.get(a).compareToIgnoreCase(base.get(b));
        }
    }

    /**
     * Maps each list value to its label, looked up under labelKey + value. For example, labelKey
     * "label.day." and value "1" use key "label.day.1". The result iterates in label order,
     * ignoring case; duplicate values in the list collapse to one entry.
     */
    public static TreeMap<String, String> getSortedMap(List<String> list, Locale locale, String labelKey) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            hashMap.put(value, rb.getMessage(labelKey + value, locale));
        }

        // The comparator reads hashMap, so hashMap must be complete before putAll, and the
        // returned map stays tied to it.
        ValueComparator comparator = new ValueComparator(hashMap);
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(comparator);
        sortedMap.putAll(hashMap);
        return sortedMap;
    }
}
