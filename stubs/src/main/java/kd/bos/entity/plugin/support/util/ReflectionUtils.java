// Stand-in for the platform's ReflectionUtils: visits the methods a class declares and inherits from its superclasses.
package kd.bos.entity.plugin.support.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

	private ReflectionUtils() {
	}

	@FunctionalInterface
	public interface MethodCallback {
		void doWith(Method method);
	}

	@FunctionalInterface
	public interface MethodFilter {
		boolean matches(Method method);
	}

	/**
	 * Hands each method the filter accepts to the callback: those of the class first, then those of
	 * each superclass up to Object.
	 */
	public static void doWithMethods(Class<?> clazz, MethodCallback callback, MethodFilter filter) {
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			for (Method method : current.getDeclaredMethods()) {
				if (!method.isSynthetic() && (filter == null || filter.matches(method))) {
					callback.doWith(method);
				}
			}
		}
	}
}
