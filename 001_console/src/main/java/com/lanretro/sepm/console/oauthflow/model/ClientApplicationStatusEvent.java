/*
 * Immutable reply whose two values are fixed by the constructor and written by Jackson under the
 * annotated names; status is any string the caller passes, unchecked against APPROVED or PENDING.
 */
package com.lanretro.sepm.console.oauthflow.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON answer with a client application's status: {"client_id":"...","status":"APPROVED"|"PENDING"}.
 */
public class ClientApplicationStatusEvent {
    @JsonProperty("client_id")
    private final String clientId;
    @JsonProperty("status")
    private final String status;

    public ClientApplicationStatusEvent(final String clientId, final String status) {
        this.clientId = clientId;
        this.status = status;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getStatus() {
        return this.status;
    }

}
