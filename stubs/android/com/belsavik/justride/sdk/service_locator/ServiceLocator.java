// Stand-in for the ticketing SDK: its dependencies by class, filled by modules in order.
package com.belsavik.justride.sdk.service_locator;

import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
    private final Map<Binding, Object> dependencies = new HashMap<>();

    public void install(Module module) {
        module.install(this, dependencies);
    }

    public <T> T get(Class<T> type) {
        Object dependency = dependencies.get(new Binding(type));
        if (dependency == null) {
            throw new JustRideSdkException("Nothing bound for " + type.getName());
        }
        return type.cast(dependency);
    }
}
