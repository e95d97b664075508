package com.google.resting.component.content;

/**
 * Stand-in for the Resting library's request content types (see com.google.resting.Resting).
 */
public enum ContentType {
    APPLICATION_JSON("application/json");

    private final String name;

    ContentType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
