package com.lanretro.sepm.console.oauthflow.model;

import org.hibernate.validator.constraints.NotBlank;

/**
 * JSON body of a client application registration: {"applicationName":"..."}. A missing or blank
 * name is a constraint violation.
 */
public class ClientApplicationCreateRequest {

    @NotBlank
    private String applicationName;

    public String getApplicationName() {
        return this.applicationName;
    }

    public void setApplicationName(final String applicationName) {
        this.applicationName = applicationName;
    }

}
