/*
 * Gathers the standard plugin interfaces and abstract classes that subclasses register, keeping
 * them in static collections shared by every instance, and precomputes the public methods of each
 * interface. The constructor runs registerInterfaces, then builds the method map, then
 * registerAbstractClasses, so a subclass registers by overriding those two hooks.
 */
package kd.bos.entity.plugin.annotation;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPluginRegistry implements IPluginRegistry {

    private static final Set<Class<?>> ALL_STANDARD_PLUGIN_INTERFACE = new HashSet<>();

    private static final Set<Class<?>> ALL_STANDARD_PLUGIN_ABSTRACT_CLASS = new HashSet<>();

    private static final Map<Class<?>, Set<Method>> ALL_STANDARD_PLUGIN_INTERFACE_METHODS = new HashMap<>();

    public AbstractPluginRegistry() {
        registerInterfaceAndGenerateMethods();
        registerAbstractClasses();
    }

    protected void registerInterface(Class<?> clazz) {
        ALL_STANDARD_PLUGIN_INTERFACE.add(clazz);
    }

    protected void registerAbstractClass(Class<?> clazz) {
        ALL_STANDARD_PLUGIN_ABSTRACT_CLASS.add(clazz);
    }

    protected void registerInterfaces() {}

    protected void registerAbstractClasses() {}

    private void registerInterfaceAndGenerateMethods() {
        registerInterfaces();
        // Covers every interface registered so far, including those added by earlier instances,
        // and replaces each entry; getMethods on an interface also returns the methods of its
        // superinterfaces.
        for (Class<?> clazz : ALL_STANDARD_PLUGIN_INTERFACE) {
            Method[] methods = clazz.getMethods();
            ALL_STANDARD_PLUGIN_INTERFACE_METHODS.put(clazz, new HashSet<>(Arrays.asList(methods)));
        }
    }

    @Override
    public Set<Class<?>> getAllStandardPluginAbstractClass() {
        return ALL_STANDARD_PLUGIN_ABSTRACT_CLASS;
    }

    @Override
    public Map<Class<?>, Set<Method>> getAllStandardPluginInterfaceMethods() {
        return ALL_STANDARD_PLUGIN_INTERFACE_METHODS;
    }
}
