package com.nokia.em.bts.coreasset.application.util;

/**
 * Checks and mends values given to the tools.
 */
public final class ValueValidator
{
    private ValueValidator()
    {
    }

    /**
     * Returns the text fit for a file name: every character other than a
     * letter, digit, dot, dash or underscore becomes an underscore; null
     * gives an empty text.
     */
    public static String sanitize(String text)
    {
        // For example "a b/c.txt" becomes "a_b_c.txt"; non-ASCII letters are replaced too.
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * True for a value a parameter can take: present and not blank.
     */
    public static boolean isValid(String value)
    {
        // Whitespace alone, such as "  ", is not valid.
        return value != null && !value.trim().isEmpty();
    }
}
