// Stand-in for the Applozic chat library's RegistrationResponse: the answer to a chat login or push registration.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {
    private final String message;

    public RegistrationResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
