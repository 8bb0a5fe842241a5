// Stand-in for the platform's TypesContainer: finds classes by name, keeps them registered, and makes instances of them.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {
	private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

	private TypesContainer() {
	}

	/** The class of that name, loaded and registered on first use; fails when there is none. */
	public static Class<?> getOrRegister(String className) {
		Class<?> type = TYPES.get(className);
		if (type == null) {
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				type = Class.forName(className, true, loader == null ? TypesContainer.class.getClassLoader() : loader);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Class not found: " + className, e);
			}
			TYPES.put(className, type);
		}
		return type;
	}

	public static void removeRegister(String className) {
		TYPES.remove(className);
	}

	@SuppressWarnings("unchecked")
	public static <T> T createInstance(String className) {
		return (T) createInstance(getOrRegister(className));
	}

	/** A new instance through the class's no-argument constructor. */
	public static <T> T createInstance(Class<T> type) {
		try {
			java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Can not create an instance of " + type.getName(), e);
		}
	}
}
