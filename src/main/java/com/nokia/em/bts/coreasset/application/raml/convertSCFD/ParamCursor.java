package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import java.util.List;

/**
 * The fields of one SCFD line, read one after the other. The first field names the conversion
 * that applies the line; the conversion skips it and reads the others with {@link #next()}.
 */
public class ParamCursor {
    private final List<String> fields;
    /**
     * Starts at 0, so the first next() returns the name field unless skip() is called first.
     */
    private int position;

    public ParamCursor(List<String> fields) {
        // The list is kept as given, so later changes to it show through the cursor.
        this.fields = fields;
    }

    /** The first field of the line, or null when the line has none. */
    public String getName() {
        return fields.isEmpty() ? null : fields.get(0);
    }

    /** Passes over the next field. */
    public void skip() {
        // Has no bound. Once past the end, next() returns null.
        position++;
    }

    /** The next field, or null past the last one. */
    public String next() {
        return position < fields.size() ? fields.get(position++) : null;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
