/*
 * Jackson fills the two private fields through their @JsonProperty names, as there are no setters;
 * a key left out of the body stays null.
 */
package com.lanretro.sepm.console.oauthflow.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON body of a client application approval: {"client_secret":"...","activation_code":"..."}.
 */
public class ClientApplicationActivationRequest {
    @JsonProperty("client_secret")
    private String clientSecret;
    @JsonProperty("activation_code")
    private String activationCode;

    public String getClientSecret() {
        return this.clientSecret;
    }

    public String getActivationCode() {
        return this.activationCode;
    }

}
