/*
 * Rejects a login form whose userName or password is empty or only whitespace, recording each as a
 * field error with its own message key.
 */
package com.lanretro.sepm.console.login;

import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class LoginValidator implements Validator {
    @SuppressWarnings({"rawtypes"})
    public boolean supports(Class clazz) {
        // Matches AdministratorTO exactly, so subclasses of it are not supported.
        return AdministratorTO.class.equals(clazz);
    }

    public void validate(Object obj, Errors errors) {
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "userName", "error.login.userName.empty");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "password", "error.login.password.empty");
    }

}
