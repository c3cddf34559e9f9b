/*
 * Manages OAuth client applications through two kinds of endpoint under /oauth, all backed by
 * OauthClientDetailManager. Console actions list, create, delete, enable and disable apps; on bad
 * input they render the registration view with an error message, and on success they redirect to
 * the list action so it reloads. JSON endpoints register an app for a partner, report whether it
 * is enabled, activate it with its secret and activation code, and issue a new activation code,
 * mapping failures to HTTP status codes.
 */
package com.lanretro.sepm.console.oauthflow;

import com.lanretro.sepm.console.oauthflow.model.ClientApplicationActivationRequest;
import com.lanretro.sepm.console.oauthflow.model.ClientApplicationCreateRequest;
import com.lanretro.sepm.console.oauthflow.model.ClientApplicationCreatedEvent;
import com.lanretro.sepm.console.oauthflow.model.ClientApplicationStatusEvent;
import com.lanretro.sepm.core.common.util.ServerUtil;
import com.lanretro.sepm.core.exception.InvalidArgumentException;
import com.lanretro.sepm.core.localization.ResourceBundleService;
import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailManager;
import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailTO;
import com.lanretro.sepm.server.module.oauthclient.OauthPartnerTO;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;

/**
 * Controller class to handle all client application registration related
 * requests
 */
@Controller
@RequestMapping("/oauth")
@SessionAttributes("clientApps")
public class OauthApplicationRegistrationController {
    /**
     * The view name renders the list page directly, as viewApps and the error paths do; the
     * redirect sends the browser back to viewClientApps, so a refresh after a change does not
     * repeat it.
     */
    public static final String OAUTH_CLIENT_APP_VIEW = "/oauthflow/oauth_client_app_registration";
    public static final String OAUTH_CLIENT_APP_VIEW_REDIRECT = "redirect:/oauth/viewClientApps.do";
    /**
     * Status strings reported by the JSON endpoints, chosen only from a client's enabled flag.
     */
    public static final String APPROVED = "APPROVED";
    public static final String PENDING = "PENDING";

    private static final Logger logger = LoggerFactory.getLogger(OauthApplicationRegistrationController.class.getName());
    /**
     * Shared resource bundle used to turn error keys into display text.
     */
    private static ResourceBundleService rb = ServerUtil.getResourceBundle();

    @Autowired
    private OauthClientDetailManager clientDetailMgr;
    /**
     * Request parameter names: selectedApps may repeat, one value per app; appName is the new
     * app's name.
     */
    public static final String SELECTED_APPS = "selectedApps";
    public static final String APP_NAME = "appName";

    /**
     * Method to display all registered oauth client details
     */
    @RequestMapping("viewClientApps")
    public String viewApps(ModelMap model, HttpServletRequest request) {

        //get list of all registered client applications
        List<OauthClientDetailTO> clients = clientDetailMgr.getClientDetails();
        // The attribute name matches @SessionAttributes, so Spring also stores this list in the
        // session and puts it back into the model of later requests to this controller, such as
        // the error paths that render the view without loading it.
        model.addAttribute("clientApps", clients);
        return OAUTH_CLIENT_APP_VIEW;
    }

    /**
     * Method to save new client application
     */
    @RequestMapping("saveClientApp")
    public String saveClientApp(ModelMap model, HttpServletRequest request) {
        // Trimming before both checks means '  Sales  ' is tested and saved as 'Sales', so it is
        // rejected when 'Sales' already exists, and an all-space name is reported as empty.
        String appName = request.getParameter(APP_NAME);

        if (appName != null) {
            appName = appName.trim();
        }

        //check if new application name is empty
        if (StringUtils.isBlank(appName)) {
            logger.error("Application name is empty");
            model.addAttribute("errorMessages",
                    rb.getMessage("error.oauth.clientapp.emptyappname"));
            return OAUTH_CLIENT_APP_VIEW;
        }

        //check if new app name is a duplicate
        OauthClientDetailTO existingRow = clientDetailMgr
                .getClientDetailByAppName(appName);
        if (existingRow != null) {
            logger.error("Application name " + appName + " is a duplicate");
            model.addAttribute("errorMessages",
                    rb.getMessage("error.oauth.clientapp.duplicateappname"));
            return OAUTH_CLIENT_APP_VIEW;
        }

        // Creation passes only the name, unlike registerClient in the JSON flow, which also takes
        // a partner id.
        clientDetailMgr.createClient(appName);
        return OAUTH_CLIENT_APP_VIEW_REDIRECT;
    }

    /**
     * Method to delete the application details
     */
    @RequestMapping("deleteClientApps")
    public String deleteClientApps(ModelMap model, HttpServletRequest request) {
        // getParameterValues gives null when no box was checked; both null and an empty array show
        // the delete error, and every submitted value goes to the manager as-is.
        String[] selectedApps = request.getParameterValues(SELECTED_APPS);
        if (selectedApps == null || selectedApps.length == 0) {
            model.addAttribute("errorMessages", rb.getMessage("error.oauth.clientapp.delete"));
            return OAUTH_CLIENT_APP_VIEW;
        } else {
            clientDetailMgr.deleteClients(selectedApps);
        }
        return OAUTH_CLIENT_APP_VIEW_REDIRECT;
    }

    /**
     * Method to enable the application
     */
    @RequestMapping("enableClientApps")
    public String enableClientApps(ModelMap model, HttpServletRequest request) {
        String[] selectedApps = request.getParameterValues(SELECTED_APPS);
        // Same selection check as delete, with its own error key.
        if (selectedApps == null || selectedApps.length == 0) {
            model.addAttribute("errorMessages", rb.getMessage("error.oauth.clientapp.enable"));
            return OAUTH_CLIENT_APP_VIEW;
        } else {
            clientDetailMgr.enableClients(selectedApps);
        }
        return OAUTH_CLIENT_APP_VIEW_REDIRECT;
    }

    /**
     * Method to disable the application
     */
    @RequestMapping("disableClientApps")
    public String disableClientApps(ModelMap model, HttpServletRequest request) {
        String[] selectedApps = request.getParameterValues(SELECTED_APPS);
        // Same selection check, ending in disableClients.
        if (selectedApps == null || selectedApps.length == 0) {
            model.addAttribute("errorMessages", rb.getMessage("error.oauth.clientapp.disable"));
            return OAUTH_CLIENT_APP_VIEW;
        } else {
            clientDetailMgr.disableClients(selectedApps);
        }
        return OAUTH_CLIENT_APP_VIEW_REDIRECT;
    }

    /**
     * Register a client application
     *
     * @param clientAppRequest
     * @return ResponseEntity<ClientApplicationCreatedEvent>
     */
    @RequestMapping(value = { "application" }, method = RequestMethod.POST, consumes = { "application/json" }, produces = { "application/json" })
    public ResponseEntity<ClientApplicationCreatedEvent> registerClientApps(@RequestBody  ClientApplicationCreateRequest clientAppRequest,
    	@RequestParam(value = "partner_code", required = true) String partnerCode ) {

	    // A new validator factory is built per call; any violation of the constraints declared on
	    // the request type returns 400 with no body before any lookup happens.
	    ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<ClientApplicationCreateRequest>> violations = validator.validate(clientAppRequest);
        if(violations.size() > 0){
            return new ResponseEntity<ClientApplicationCreatedEvent>(HttpStatus.BAD_REQUEST);
        }       
        String appName = clientAppRequest.getApplicationName();
        try {

            //Remove white spaces around the application name we will get from user
            appName = appName.trim();

            //check if new app name is a duplicate
            OauthClientDetailTO clientDetail = clientDetailMgr.getClientDetailByAppName(appName);
            // An existing app with the trimmed name gives 409, e.g. 'Sales ' when 'Sales' is
            // registered.
            if (clientDetail != null) {
                return new ResponseEntity<ClientApplicationCreatedEvent>(HttpStatus.CONFLICT);
            }
            // partner_code is required by the mapping, so Spring rejects a request without it
            // before this method runs; the resolved partner's id links the new app to it, and a
            // lookup that returns null ends in the catch as a 500.
            OauthPartnerTO partnerTO = clientDetailMgr.getPartnerDetails(partnerCode);
            OauthClientDetailTO oauthClientDetailTO = clientDetailMgr.registerClient(appName, partnerTO.getPartnerId());

            // This response carries the generated client secret back to the caller, with status
            // 201.
            ClientApplicationCreatedEvent clientApplicationCreatedEvent = new ClientApplicationCreatedEvent(oauthClientDetailTO.getClientId(),
                    oauthClientDetailTO.getClientSecret(), oauthClientDetailTO.getStatus());

            return new ResponseEntity<ClientApplicationCreatedEvent>(clientApplicationCreatedEvent, HttpStatus.CREATED);
        } catch (Exception ex) {
            // Every exception, whether from the duplicate check or from registration, yields an
            // empty 500 and is not logged.
            return new ResponseEntity<ClientApplicationCreatedEvent>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Get status of client app
     *
     * @param clientId
     * @return ResponseEntity<ClientApplicationStatusEvent>
     */
    @RequestMapping(value = { "application/{clientId}" }, method = RequestMethod.GET, consumes = { "application/json" }, produces = { "application/json" })
    public ResponseEntity<ClientApplicationStatusEvent> getClientAppStatus(@PathVariable("clientId") String clientId) {
        try {
            // Because of consumes, Spring accepts this GET only with a JSON Content-Type. An
            // unknown id gives 404; a known one reports APPROVED when enabled and PENDING when
            // enabled is false.
            OauthClientDetailTO clientDetail = clientDetailMgr.getClientDetail(clientId);
            if (clientDetail != null) {
                return new ResponseEntity<ClientApplicationStatusEvent>(new ClientApplicationStatusEvent(clientDetail.getClientId(), clientDetail
                        .getEnabled() ? APPROVED : PENDING), HttpStatus.OK);
            } else {
                return new ResponseEntity<ClientApplicationStatusEvent>(HttpStatus.NOT_FOUND);
            }
        } catch (Exception ex) {
            return new ResponseEntity<ClientApplicationStatusEvent>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Activate a client app
     *
     * @param clientId
     * @param payload
     * @return ResponseEntity<ClientApplicationStatusEvent>
     */
    @RequestMapping(value = { "application/{clientId}/approval" }, method = RequestMethod.POST, consumes = { "application/json" }, produces = {
            "application/json" })
    public ResponseEntity<ClientApplicationStatusEvent> activateClientApp(@PathVariable("clientId") String clientId,
            @RequestBody  ClientApplicationActivationRequest payload) {
        try {
            OauthClientDetailTO clientDetail = clientDetailMgr.getClientDetail(clientId);
            // An unknown id gives 400 here, not the 404 the status endpoint uses.
            if (clientDetail == null) {
                return new ResponseEntity<ClientApplicationStatusEvent>(HttpStatus.BAD_REQUEST);
            }
            // The manager checks the secret and activation code for this client together; a false
            // result gives 403 and leaves the app unchanged.
            boolean isApproved = clientDetailMgr.isActivationCodeValid(clientId, payload.getClientSecret(), payload.getActivationCode());
            if (isApproved) {
                clientDetailMgr.enableClients(new String[] { clientId });

                // The client is read again after enabling so the reported status reflects what was
                // stored rather than the copy fetched before.
                clientDetail = clientDetailMgr.getClientDetail(clientId);
                return new ResponseEntity<ClientApplicationStatusEvent>(new ClientApplicationStatusEvent(clientDetail.getClientId(), clientDetail
                        .getEnabled() ? APPROVED : PENDING), HttpStatus.OK);
            } else {
                return new ResponseEntity<ClientApplicationStatusEvent>(HttpStatus.FORBIDDEN);
            }
        } catch (Exception ex) {
            return new ResponseEntity<ClientApplicationStatusEvent>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Generate a new activation code
     *
     * @param clientId
     * @return ResponseEntity<String>
     */
    @RequestMapping(value = { "application/{clientId}/activation" }, method = RequestMethod.POST, consumes = { "application/json" }, produces = {
            "application/json" })
    public ResponseEntity<String> refreshClientActivationCode(@PathVariable("clientId") String clientId) {
        try {
            // The new code is not returned; the body is empty on every path, with
            // InvalidArgumentException mapped to 400 and any other exception to 500.
            clientDetailMgr.generateClientActivationCode(clientId);

            return new ResponseEntity<String>(HttpStatus.OK);
        } catch (InvalidArgumentException iae) {
            return new ResponseEntity<String>(HttpStatus.BAD_REQUEST);
        } catch (Exception ex) {
            return new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
