/*
 * Contract for analyzing plugin classes once through init and then querying which methods are
 * overridden.
 */
package kd.bos.entity.plugin.annotation;

public interface IAnnotationPluginManager {

    // 方法是否被重写
    boolean isOverridePluginMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes);

    void init(IPluginRegistry pluginRegistry, Class<?>[] allPluginClass);
}
