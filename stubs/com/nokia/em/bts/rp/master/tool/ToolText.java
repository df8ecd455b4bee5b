// Stand-in for the outside master library: text clean-up for scenario replies.
package com.nokia.em.bts.rp.master.tool;

public final class ToolText {

    private ToolText() {
    }

    /** Trims the text and turns every run of whitespace into one space; null gives "". */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("\\s+", " ");
    }
}
