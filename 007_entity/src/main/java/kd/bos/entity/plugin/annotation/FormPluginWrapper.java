/*
 * Holds a plugin class together with the annotation metadata found for it: the plugin-level
 * annotation, its annotated methods, its standard interface methods, and any override annotation
 * with the methods each override class supplies. Callers fill it through the setters.
 * isAnnotatedPluginMethod reads the annotated-method list to classify a reflected method. Every
 * field starts null except the override map, which starts empty.
 */
package kd.bos.entity.plugin.annotation;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormPluginWrapper {

    /**
     * 原始插件类
     */
    Class<?> originPluginClass;

    /**
     * 插件标注
     */
    AnnotatedPlugin annotatedPlugin;

    /**
     * 标准实现方法中标注
     */
    List<AnnotatedPluginMethod> annotatedPluginMethods;

    /**
     * 标准接口实现方法类表
     */
    Set<Method> standardMethods;

    /**
     * 是否覆盖标注
     */
    boolean isPluginOverrideAnnotated;

    /**
     * 覆盖标注
     */
    AnnotatedPluginOverride annotatedPluginOverride;

    /**
     * 覆盖类中的方法
     */
    Map<AnnotatedPluginOverride, Set<Method>> overridedMethodsByClass = new HashMap<>();

    /**
     * Leaves originPluginClass null until setOriginPluginClass is called.
     */
    public FormPluginWrapper() {
    }

    public FormPluginWrapper(Class<?> originPluginClass) {
        this.originPluginClass = originPluginClass;
    }

    public Class<?> getOriginPluginClass() {
        return originPluginClass;
    }

    public void setOriginPluginClass(Class<?> originPluginClass) {
        this.originPluginClass = originPluginClass;
    }

    public AnnotatedPlugin getAnnotatedPlugin() {
        return annotatedPlugin;
    }

    /**
     * 是否为标注方法
     *
     * @param method 插件标注方法
     * @return
     */
    boolean isAnnotatedPluginMethod(Method method) {
        // Wraps the reflected method so its name and parameter types are compared in the same form
        // as the stored entries.
        AnnotatedPluginMethod pluginMethod = new AnnotatedPluginMethod(method);
        // Returns false while no list has been set. A match needs the same name and element-wise
        // equal parameter types, so overloads stay distinct: foo(String) does not match a stored
        // foo(String, int). Declaring class and return type are ignored.
        return annotatedPluginMethods != null && annotatedPluginMethods.stream()
                .anyMatch(m -> pluginMethod.getMethodName().equals(m.getMethodName())
                        && Arrays.equals(pluginMethod.getParameterTypes(), m.getParameterTypes()));
    }

    public List<AnnotatedPluginMethod> getAnnotatedPluginMethods() {
        return annotatedPluginMethods;
    }

    public void setAnnotatedPluginMethods(List<AnnotatedPluginMethod> annotatedPluginMethods) {
        this.annotatedPluginMethods = annotatedPluginMethods;
    }

    public void setAnnotatedPlugin(AnnotatedPlugin annotatedPlugin) {
        this.annotatedPlugin = annotatedPlugin;
    }

    public boolean isPluginOverrideAnnotated() {
        return isPluginOverrideAnnotated;
    }

    public void setPluginOverrideAnnotated(boolean pluginOverrideAnnotated) {
        isPluginOverrideAnnotated = pluginOverrideAnnotated;
    }

    public AnnotatedPluginOverride getAnnotatedPluginOverride() {
        return annotatedPluginOverride;
    }

    public void setAnnotatedPluginOverride(AnnotatedPluginOverride annotatedPluginOverride) {
        this.annotatedPluginOverride = annotatedPluginOverride;
    }

    /**
     * Replaces the default empty map by reference, so passing null makes the getter return null.
     */
    public void setOverridedMethodsByClass(Map<AnnotatedPluginOverride, Set<Method>> overridedMethodsByClass) {
        this.overridedMethodsByClass = overridedMethodsByClass;
    }

    public Map<AnnotatedPluginOverride, Set<Method>> getOverridedMethodsByClass() {
        return overridedMethodsByClass;
    }

    /**
     * Stores the given set by reference rather than copying it.
     */
    public void setStandardMethods(Set<Method> standardMethods) {
        this.standardMethods = standardMethods;
    }
}
