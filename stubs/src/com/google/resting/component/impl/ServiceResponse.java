package com.google.resting.component.impl;

/**
 * Stand-in for the Resting library's response: the HTTP status and the body as text (see
 * com.google.resting.Resting).
 */
public class ServiceResponse {
    private final int statusCode;
    private final String responseString;

    public ServiceResponse(int statusCode, String responseString) {
        this.statusCode = statusCode;
        this.responseString = responseString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseString() {
        return responseString;
    }
}
