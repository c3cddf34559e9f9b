/*
 * Immutable holder for a client id, client secret and status, written by Jackson under the
 * snake_case keys client_id, client_secret and status, and set only through the constructor.
 */
package com.lanretro.sepm.console.oauthflow.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClientApplicationCreatedEvent {
    @JsonProperty("client_id")
    private final String clientId;
    @JsonProperty("client_secret")
    private final String clientSecret;
    @JsonProperty("status")
    private final String status;

    /**
     * No argument is checked, so null or empty values are stored as given.
     */
    public ClientApplicationCreatedEvent(final String clientId, final String clientSecret, final String status) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.status = status;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public String getStatus() {
        return this.status;
    }

}
