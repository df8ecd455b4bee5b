/*
 * StatusJson is a JSONObject that holds a status code and message under two keys from its string
 * table. The constructor writes both keys, and the getters read them back through the normal
 * JSONObject accessors.
 */
package com.nokia.em.bts.coreasset.application.util;

import org.json.JSONObject;

public class StatusJson extends JSONObject
{
    /**
     * keyA and keyB are package-visible constants filled in the static block; this class never
     * reads them.
     */
    static final String keyA;
    static final String keyB;
    private static final String[] strings;
    
    public StatusJson(final int code, final String message) {
        super();
        this.put(StatusJson.strings[1], code);
        // org.json removes a key when put gets a null value, so a null message makes getMessage
        // throw a JSONException.
        this.put(StatusJson.strings[0], message);
    }
    
    public int getCode() {
        // Throws a JSONException if the key is missing or its value is not a number.
        return this.getInt(StatusJson.strings[1]);
    }
    
    public String getMessage() {
        return this.getString(StatusJson.strings[0]);
    }
    
    /**
     * XORs each char with a five-value cycling key and interns the result.
     */
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    static {
        keyA = decode("");
        keyB = decode("");
        strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
    }
}
