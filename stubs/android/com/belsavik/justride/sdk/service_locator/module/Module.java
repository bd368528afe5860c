// Stand-in for the ticketing SDK: a set of dependencies a module adds to the service locator.
package com.belsavik.justride.sdk.service_locator.module;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;

import java.util.Map;

public abstract class Module {
    protected abstract void populateDependencies(ServiceLocator serviceLocator, Map<Binding, Object> dependencies);

    public final void install(ServiceLocator serviceLocator, Map<Binding, Object> dependencies) {
        populateDependencies(serviceLocator, dependencies);
    }

    protected void addToMap(Map<Binding, Object> dependencies, Object dependency) {
        dependencies.put(new Binding(dependency.getClass()), dependency);
    }
}
