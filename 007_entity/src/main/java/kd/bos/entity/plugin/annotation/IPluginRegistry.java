/*
 * Supplies the standard plugin abstract classes and, for each standard interface, its public
 * methods.
 */
package kd.bos.entity.plugin.annotation;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public interface IPluginRegistry {

    Set<Class<?>> getAllStandardPluginAbstractClass();

    Map<Class<?>, Set<Method>> getAllStandardPluginInterfaceMethods();
}
