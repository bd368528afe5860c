// Stand-in for the ticketing SDK: key of a dependency in the service locator (its class).
package com.belsavik.justride.sdk.service_locator.module;

public final class Binding {
    private final Class<?> type;

    public Binding(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Binding && ((Binding) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
