package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * Applies the lines of SCFD files to a RAML tree. The first field of a line names the public
 * method of the converter that applies it; the method gets the line's cursor.
 */
public abstract class Converter {

    /** Switches the parser and the converters to their alternate flow; off. */
    public static boolean alternateFlow;

    /** When set, the converters count the unique values they add in ToolBase.counter; off. */
    public static boolean flag;

    /** The managed object whose tree is converted. */
    protected RamlNode root;

    private Logger logger = Logger.getLogger(getClass());

    public Converter(RamlNode root) {
        this.root = root;
    }

    /** Applies the lines as a ScfdParser returns them: one list of lines per file, in order. */
    public void convert(List<List<ParamCursor>> records) {
        // Files and lines are applied strictly in the order given.
        for (List<ParamCursor> lines : records) {
            for (ParamCursor line : lines) {
                apply(line);
            }
        }
    }

    private void apply(ParamCursor cursor) {
        Method method;
        try {
            // Only a public method with exactly one ParamCursor parameter matches. A line with no
            // fields yields the name "null", which no Java method can have, so that line is always
            // reported as invalid.
            method = getClass().getMethod(String.valueOf(cursor.getName()), ParamCursor.class);
        } catch (NoSuchMethodException e) {
            reportInvalid(cursor);
            return;
        }
        try {
            method.invoke(this, cursor);
        } catch (InvocationTargetException e) {
            // A runtime exception thrown by a conversion propagates unwrapped. A checked one is
            // wrapped in IllegalStateException.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs a line that cannot be applied. */
    protected void reportInvalid(ParamCursor cursor) {
        logger.warn("Cannot apply line " + cursor);
    }
}
