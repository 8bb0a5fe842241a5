/*
 * Analyzes plugin classes by reflection to find which of their standard-interface methods are
 * targeted by other plugins marked with PluginOverride. init wraps each class in a
 * FormPluginWrapper and reads its class annotations. Only if some plugin carries PluginOverride
 * does it then walk each class's methods, keep those matching a registered standard interface
 * method, and record which override declarations match each one, by qualified name or by AspectJ
 * expression. isOverridePluginMethod answers later queries from those recorded sets. All state
 * lives in wrapperPlugins and the registry passed to init, so init must run before any query.
 */
package kd.bos.entity.plugin.annotation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.support.AspectJExpressionResolver;
import kd.bos.entity.plugin.support.ClassFilter;
import kd.bos.entity.plugin.support.util.ReflectionUtils;

public class AnnotationPluginManager implements IAnnotationPluginManager {

    private Class<?>[] originPlugins;

    /**
     * Holds one wrapper per plugin class, in the order given to init; it is cleared and refilled
     * on each init call.
     */
    private List<FormPluginWrapper> wrapperPlugins = new ArrayList<>();

    /**
     * Set by init; the methods that look up standard methods or abstract classes dereference it,
     * so they need init to have run first.
     */
    private IPluginRegistry pluginRegistry;

    /**
     * A method counts as standard when some interface returned by getAllInterfaces for the plugin
     * class is registered and declares a method with the same name, the same return type and
     * exactly the same parameter types. The method's own declaring class is not consulted.
     */
    boolean isStandardPluginMethod(Class<?> clazz, Method method) {
        Map<Class<?>, Set<Method>> allStandardPluginMethods = pluginRegistry.getAllStandardPluginInterfaceMethods();

        for (Class<?> interface1 : getAllInterfaces(clazz)) {
            Set<Method> standardMethods = allStandardPluginMethods.get(interface1);
            if (standardMethods != null) {
                for (Method standardMethod : standardMethods) {
                    if (method.getName().equals(standardMethod.getName())
                            && method.getReturnType().equals(standardMethod.getReturnType())
                            && equalParamTypes(method.getParameterTypes(), standardMethod.getParameterTypes())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Walks the class and each of its superclasses, adding every directly implemented interface
     * and that interface's direct superinterfaces. The LinkedHashSet drops duplicates while
     * keeping discovery order; for example, a class implementing A, where A extends B, yields {A,
     * B}.
     */
    Set<Class<?>> getAllInterfaces(Class<?> clazz) {
        // 传入的是接口时只返回其自身
        if (clazz.isInterface()) {
            return Collections.singleton(clazz);
        }

        Set<Class<?>> interfaces = new LinkedHashSet<>();

        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            Class<?>[] ifcs = current.getInterfaces();
            for (Class<?> ifc : ifcs) {
                interfaces.add(ifc);
                Class<?>[] ifcs2 = ifc.getInterfaces();
                if (ifcs2.length != 0) {
                    interfaces.addAll(Arrays.asList(ifcs2));
                }
            }
        }

        return interfaces;
    }

    /**
     * Compares entry by entry with reference identity, which works because a loaded class has a
     * single Class object. Arrays of different length are unequal, and two empty arrays are equal.
     */
    boolean equalParamTypes(Class<?>[] params1, Class<?>[] params2) {
        if (params1.length == params2.length) {
            for (int i = 0; i < params1.length; i++) {
                if (params1[i] != params2[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void init(IPluginRegistry pluginRegistry, Class<?>[] allPluginClass) {
        this.pluginRegistry = pluginRegistry;
        this.originPlugins = allPluginClass;
        // Clearing lets init be called again without keeping wrappers from an earlier call.
        wrapperPlugins.clear();

        // All class-level annotations are read in a first pass because the method pass below looks
        // up the override declarations and classes of every wrapper, not just the current one.
        for (Class<?> pluginClass : allPluginClass) {
            FormPluginWrapper formPluginWrapper = new FormPluginWrapper(pluginClass);

            processPluginAnnotation(formPluginWrapper);

            wrapperPlugins.add(formPluginWrapper);
        }

        // 是否继续处理覆盖标注
        boolean continueProcessOverrideAnno = false;
        for (FormPluginWrapper formPluginWrapper : wrapperPlugins) {
            if (formPluginWrapper.isPluginOverrideAnnotated()) {
                continueProcessOverrideAnno = true;
                break;
            }
        }

        // With no PluginOverride anywhere, the method pass is skipped, so standardMethods and
        // annotatedPluginMethods stay null in every wrapper.
        if (continueProcessOverrideAnno) {
            for (FormPluginWrapper formPluginWrapper : wrapperPlugins) {
                processPluginMethodAnnotation(formPluginWrapper);
            }
        }
    }

    /**
     * Both annotations are Inherited, so a subclass of an annotated plugin is read as carrying its
     * parent's values.
     */
    private void processPluginAnnotation(FormPluginWrapper formPluginWrapper) {
        Class<?> clazz = formPluginWrapper.getOriginPluginClass();
        if (clazz.isAnnotationPresent(Plugin.class)) {
            Plugin pluginAnno = clazz.getAnnotation(Plugin.class);
            AnnotatedPlugin annotatedPlugin = new AnnotatedPlugin();
            annotatedPlugin.setName(pluginAnno.name());
            annotatedPlugin.setDescription(pluginAnno.description());
            annotatedPlugin.setCategory(pluginAnno.category());
            annotatedPlugin.setOverrideIgnore(pluginAnno.overrideIgnore());

            formPluginWrapper.setAnnotatedPlugin(annotatedPlugin);
        }
        if (clazz.isAnnotationPresent(PluginOverride.class)) {
            PluginOverride pluginOverrideAnno = clazz.getAnnotation(PluginOverride.class);
            AnnotatedPluginOverride annotatedPluginOverride = new AnnotatedPluginOverride();
            annotatedPluginOverride.setExpression(pluginOverrideAnno.expression());

            // Each PluginMethod entry inside PluginOverride becomes a name and parameter-type
            // pair; its overrideIgnore value is not copied.
            List<AnnotatedPluginMethod> matchMethods = new ArrayList<>(10);
            for (PluginMethod methodAnno : pluginOverrideAnno.value()) {
                AnnotatedPluginMethod matchMethod = new AnnotatedPluginMethod();
                matchMethod.setMethodName(methodAnno.methodName());
                matchMethod.setParameterTypes(methodAnno.parameterTypes());

                matchMethods.add(matchMethod);
            }

            annotatedPluginOverride.setMatchMethods(matchMethods);
            annotatedPluginOverride.setClazz(clazz);

            formPluginWrapper.setPluginOverrideAnnotated(true);
            formPluginWrapper.setAnnotatedPluginOverride(annotatedPluginOverride);
        }
    }

    /**
     * Collects the plugin's standard methods and the PluginMethod annotations on them. For each
     * standard method not excluded by overrideIgnore, it records which override declarations from
     * all plugins target that method.
     */
    private void processPluginMethodAnnotation(FormPluginWrapper formPluginWrapper) {
        Class<?> clazz = formPluginWrapper.getOriginPluginClass();

        Set<Method> standardPluginMethods = new HashSet<>(32);
        List<AnnotatedPluginMethod> annotatedPluginMethods = new ArrayList<>();

        Set<Class<?>> allStandardAbstractPlugin = pluginRegistry.getAllStandardPluginAbstractClass();

        // The filter drops methods declared on interfaces, on registered standard abstract classes
        // and on Object. Only methods from the plugin class or its unregistered superclasses reach
        // the callback.
        ReflectionUtils.MethodFilter methodFilter = (method -> {
            Class<?> declaringClass = method.getDeclaringClass();
            if (declaringClass.isInterface()) {
                return false;
            } else {
                return !(allStandardAbstractPlugin.contains(declaringClass) || declaringClass == Object.class);
            }
        });

        ReflectionUtils.MethodCallback methodCallback = (method -> {
            if (isStandardPluginMethod(clazz, method)) {
                standardPluginMethods.add(method);

                if (method.isAnnotationPresent(PluginMethod.class)) {
                    annotatedPluginMethods.add(new AnnotatedPluginMethod(method));
                }

                // 判断是否定义覆盖此方法
                if (nonExistOverrideIgnore(clazz, method)) {
                    processOverrideAnnotation(clazz, method, formPluginWrapper);
                }
            }
        });

        // Each method that doWithMethods passes through the filter goes to the callback. The two
        // collections are filled as side effects and attached to the wrapper afterwards.
        ReflectionUtils.doWithMethods(clazz, methodCallback, methodFilter);

        formPluginWrapper.setStandardMethods(standardPluginMethods);
        formPluginWrapper.setAnnotatedPluginMethods(annotatedPluginMethods);
    }

    /**
     * 判断覆盖是否存在忽略标注
     * @return
     */
    private boolean nonExistOverrideIgnore(Class<?> clazz, Method method) {
        // Returns false, which skips override matching, when the class's Plugin annotation sets
        // overrideIgnore or when the method's own PluginMethod sets it. A method without
        // PluginMethod on a class without the flag returns true.
        if (clazz.isAnnotationPresent(Plugin.class)) {
            Plugin plugin = clazz.getAnnotation(Plugin.class);
            if (plugin.overrideIgnore()) {
                return false;
            }
        }

        return !method.isAnnotationPresent(PluginMethod.class)
                || !method.getAnnotation(PluginMethod.class).overrideIgnore();
    }

    /**
     * Tests the method against the override declaration of every plugin, the current plugin's own
     * included, and adds it to the set kept for each declaration that matches.
     */
    private void processOverrideAnnotation(Class<?> clazz, Method method, FormPluginWrapper formPluginWrapper) {
        Map<AnnotatedPluginOverride, Set<Method>> overridedMethodsByClass = formPluginWrapper.getOverridedMethodsByClass();
        for (AnnotatedPluginOverride annotatedPluginOverride : getAnnotatedPluginOverrideList()) {
            if (methodMatch(clazz, method, annotatedPluginOverride)) {
                Set<Method> methodSet = overridedMethodsByClass.get(annotatedPluginOverride);
                // A new set is made only when none exists yet and putIfAbsent then stores it; an
                // existing set has already been updated in place by add.
                if (methodSet == null) {
                    methodSet = new HashSet<>();
                }

                methodSet.add(method);
                overridedMethodsByClass.putIfAbsent(annotatedPluginOverride, methodSet);
            }
        }
    }

    /**
     * Rebuilt on every call from the current wrappers, in wrapper order, skipping plugins without
     * PluginOverride.
     */
    private List<AnnotatedPluginOverride> getAnnotatedPluginOverrideList() {
        List<AnnotatedPluginOverride> annotatedPluginOverrideList = new ArrayList<>();

        wrapperPlugins.forEach(wrapperPlugin -> {
            if (wrapperPlugin.getAnnotatedPluginOverride() != null) {
                annotatedPluginOverrideList.add(wrapperPlugin.getAnnotatedPluginOverride());
            }
        });

        return annotatedPluginOverrideList;
    }


    /**
     * Explicit PluginMethod entries take priority: when any are present, the expression is ignored
     * and the method matches if any entry matches by qualified name. AspectJ matching is used only
     * when there are no entries and the expression is not blank. With neither, nothing matches.
     */
    private boolean methodMatch(Class<?> clazz, Method method, AnnotatedPluginOverride annotatedPluginOverride) {
        String expression = annotatedPluginOverride.getExpression();
        List<AnnotatedPluginMethod> matchMethods = annotatedPluginOverride.getMatchMethods();
        if (!matchMethods.isEmpty()) {
            for (AnnotatedPluginMethod matchMethod : matchMethods) {
                if (methodMatchByName(clazz, method, matchMethod)) {
                    return true;
                }
            }
        } else if (StringUtils.isNotBlank(expression)) {
            // A fresh resolver is set up for each method tested.
            AspectJExpressionResolver aspectJExpressionResolver = new AspectJExpressionResolver();
            aspectJExpressionResolver.setExpression(expression);

            // The expression must single out this plugin class among all wrapped plugins before
            // any method matching is tried.
            if (!classMatch(aspectJExpressionResolver, clazz)) {
                return false;
            }

            boolean methodMatches = false;
            try {
                methodMatches = aspectJExpressionResolver.getMethodMatcher().matches(method, clazz);
            } catch (Exception e) {
                // 匹配出错时视为不匹配
            }
            return methodMatches;
        } else {
            return false;
        }

        return false;
    }

    /**
     * 判断表达式匹配的业务类里, 是否还会匹配其它类, 若有则返回false
     * @param aspectJExpressionResolver
     * @return
     */
    private boolean classMatch(AspectJExpressionResolver aspectJExpressionResolver, Class<?> current) {
        // 需判断当前class是否与表达式精确匹配, 不能即匹配表达式, 又与其它class精确匹配
        ClassFilter classFilter = aspectJExpressionResolver.getClassFilter();
        // Example: with plugins A and B, an expression matching both rejects both, while one
        // matching only A accepts A. The override plugin itself is also in wrapperPlugins, so an
        // expression that matches it fails for every other class.
        for (FormPluginWrapper formPluginWrapper : wrapperPlugins) {
            Class<?> clazz = formPluginWrapper.getOriginPluginClass();
            if (clazz != current && classFilter.matches(clazz)) {
                return false;
            }
        }

        return classFilter.matches(current);
    }

    /**
     * 方法名称匹配
     * @param matchMethod
     * @return
     */
    private boolean methodMatchByName(Class<?> clazz, Method method, AnnotatedPluginMethod matchMethod) {
        // 方法名称格式为: 类名.方法名称
        String qualifiedMethodName = (method.getDeclaringClass().getName() + '.' + method.getName());
        // Example: method save declared in a.B gives a.B.save. Because the declaring class is
        // used, an inherited method is named after the superclass that declares it, not after the
        // plugin class.
        if (qualifiedMethodName.equals(matchMethod.getMethodName())) {
            // 判断在子类中, 是否存在其它同名重载
            int count = 0;
            // Counts the plugin's public methods, inherited ones included, that have the same
            // qualified name. With two overloads of save in a.B the count is 2, and the
            // annotation's parameterTypes must then equal the method's exactly; otherwise the name
            // alone decides.
            for (Method m : clazz.getMethods()) {
                if (StringUtils.equals(m.getDeclaringClass().getName() + '.' + m.getName(), matchMethod.getMethodName())) {
                    count++;
                }
            }

            if (count > 1) {
                return equalParamTypes(matchMethod.getParameterTypes(), method.getParameterTypes());
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isOverridePluginMethod(Class<?> clazz, String methodName, Class<?> ... parameterTypes) {
        // Returns true only when the public method that getMethod finds on the given class is in
        // one of the sets that init recorded for that class. A plugin with no recorded sets
        // returns false without any lookup, and an unknown method name returns false.
        for (FormPluginWrapper formPluginWrapper : wrapperPlugins) {
            if (clazz.equals(formPluginWrapper.getOriginPluginClass())) {
                Map<AnnotatedPluginOverride, Set<Method>> overridedMethodsByClass = formPluginWrapper.getOverridedMethodsByClass();

                for (Set<Method> methodSet : overridedMethodsByClass.values()) {
                    try {
                        Method method = clazz.getMethod(methodName, parameterTypes);
                        if (!methodSet.contains(method)) {
                            continue;
                        }

                        return true;
                    } catch (NoSuchMethodException ex) {
                        return false;
                    }
                }
            }
        }

        return false;
    }
}
