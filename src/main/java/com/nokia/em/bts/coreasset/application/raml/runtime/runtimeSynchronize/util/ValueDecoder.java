package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer.Synchronizer;

/**
 * Turns the attribute values of the rules file into what they stand for.
 */
public final class ValueDecoder {
    private ValueDecoder() {
    }

    /** A text: trimmed, each run of white space made one space. */
    public static String decodeText(String text) {
        // For example, "  a\n\t b " becomes "a b".
        return text.trim().replaceAll("\\s+", " ");
    }

    /** A default value: the trimmed text, null when it is empty. */
    public static String decodeValue(String text) {
        String value = text.trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * A new synchronizer of the class named; a name without a package is taken
     * in the package of the synchronizers.
     */
    public static Synchronizer createSynchronizer(String name) {
        // "Foo" is looked up in the synchronizer package as "<package>.Foo". "x.Foo" is used as it
        // stands.
        String className = name.indexOf('.') < 0 ? Synchronizer.class.getPackage().getName() + "." + name : name;
        try {
            return Class.forName(className).asSubclass(Synchronizer.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException(name, e);
        }
    }
}
