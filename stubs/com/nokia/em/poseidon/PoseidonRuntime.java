// Stand-in for the outside runtime library: process-wide registry of shared service objects.
package com.nokia.em.poseidon;

import java.util.ArrayList;
import java.util.List;

public final class PoseidonRuntime {

    private static final PoseidonRuntime INSTANCE = new PoseidonRuntime();

    private final List<Object> services = new ArrayList<>();

    private PoseidonRuntime() {
    }

    public static PoseidonRuntime getInstance() {
        return INSTANCE;
    }

    /** Adds a service; a later one of the same class wins in lookup. */
    public synchronized void register(Object service) {
        services.add(service);
    }

    /** Returns the last registered service that is an instance of the type, or null. */
    public synchronized <T> T lookup(Class<T> type) {
        for (int i = services.size() - 1; i >= 0; i--) {
            Object service = services.get(i);
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }
}
