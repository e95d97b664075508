package com.google.resting.component;

/**
 * Stand-in for the Resting library's character encodings (see com.google.resting.Resting).
 */
public enum EncodingTypes {
    UTF8("UTF-8");

    private final String name;

    EncodingTypes(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
