// Stand-in for the platform's MethodMatcher: tells whether a pointcut applies to a method of a class.
package kd.bos.entity.plugin.support;

import java.lang.reflect.Method;

public interface MethodMatcher {

	boolean matches(Method method, Class<?> targetClass);
}
