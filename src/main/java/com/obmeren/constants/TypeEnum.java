package com.obmeren.constants;

/**
 * The code types the create screen offers; the names are zxing's ParsedResultType names.
 */
public enum TypeEnum {
    URI, TEL, ADDRESSBOOK, TEXT, EMAIL_ADDRESS;

    /**
     * The type of that name, or the fallback for null or an unknown name.
     */
    public static TypeEnum valueOfBySafe(String name, TypeEnum fallback) {
        // valueOf throws NullPointerException for null, so null takes the fallback here.
        if (name == null) {
            return fallback;
        }
        try {
            // valueOf is case-sensitive: "uri" is unknown and gives the fallback.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
