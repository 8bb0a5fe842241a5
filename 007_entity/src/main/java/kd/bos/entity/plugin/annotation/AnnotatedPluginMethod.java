/*
 * Identifies one plugin method by declaring class name, method name and parameter types; together
 * these tell overloads apart.
 */
package kd.bos.entity.plugin.annotation;

import java.lang.reflect.Method;

/**
 * 一个插件方法：全名（类名.方法名）及参数类型
 */
public class AnnotatedPluginMethod {

	private String methodName;
	/**
	 * Empty array by default, so the no-argument constructor describes a method with no parameters
	 * instead of holding null.
	 */
	private Class<?>[] parameterTypes = new Class<?>[0];

	public AnnotatedPluginMethod() {
	}

	public AnnotatedPluginMethod(Method method) {
		this.methodName = method.getDeclaringClass().getName() + '.' + method.getName();
		this.parameterTypes = method.getParameterTypes();
	}

	/**
	 * 类名.方法名
	 */
	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	public void setParameterTypes(Class<?>[] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}
}
