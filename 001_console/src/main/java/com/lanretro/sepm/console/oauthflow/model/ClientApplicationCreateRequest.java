package com.lanretro.sepm.console.oauthflow.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.hibernate.validator.constraints.NotBlank;

/**
 * JSON body of a client application registration: {"application_name":"..."}. A missing or blank
 * name is a constraint violation.
 */
public class ClientApplicationCreateRequest {

    @NotBlank
    @JsonProperty("application_name")
    private String applicationName;

    public String getApplicationName() {
        return this.applicationName;
    }

    public void setApplicationName(final String applicationName) {
        this.applicationName = applicationName;
    }

}
