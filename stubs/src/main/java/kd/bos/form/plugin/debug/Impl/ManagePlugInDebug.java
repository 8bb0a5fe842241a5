// Stand-in for the platform's ManagePlugInDebug: the members of a class a debug expression may reach: its methods by name and argument count, else its fields.
package kd.bos.form.plugin.debug.Impl;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import kd.bos.form.plugin.debug.executor.DMethodParam;

public class ManagePlugInDebug {

	private final Class<?> type;

	private ManagePlugInDebug(Class<?> type) {
		this.type = type;
	}

	/** The members of the class of the name; null when no such class is loaded. */
	public static ManagePlugInDebug getType(String className) {
		try {
			return new ManagePlugInDebug(Class.forName(className));
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	/** The method of the name taking as many arguments as given, else the field of the name. */
	public AccessibleObject getAction(String name, List<DMethodParam> params) {
		int count = params == null ? -1 : params.size();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && (count < 0 || method.getParameterCount() == count)) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		return getField(name);
	}

	/** The method of the name taking no argument or one, else the field of the name. */
	public AccessibleObject getAction(String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() <= 1) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		return getField(name);
	}

	private AccessibleObject getField(String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// looked up in the superclass next
			}
		}
		throw new IllegalArgumentException("No method or field " + name + " in " + type.getName());
	}
}
