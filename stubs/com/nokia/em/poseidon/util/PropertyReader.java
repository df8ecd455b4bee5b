// Stand-in for the outside runtime library: shared reader of key=value property resources.
package com.nokia.em.poseidon.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertyReader {

    private static final PropertyReader INSTANCE = new PropertyReader();

    private final Properties properties = new Properties();

    private PropertyReader() {
    }

    public static PropertyReader getInstance() {
        return INSTANCE;
    }

    /** Reads properties from the stream (closing it); they add to or replace earlier ones. */
    public void load(InputStream in) throws IOException {
        try (InputStream stream = in) {
            properties.load(stream);
        }
    }

    /** Value of the key, or null. */
    public String get(String key) {
        return properties.getProperty(key);
    }
}
