package kd.bos.metadata.treebuilder;

import java.util.Collection;

/**
 * Helpers shared by the tree builders.
 */
public class BuildHelper {

	/**
	 * Whether type is one of types or a subclass of one.
	 */
	public static boolean isAssignableFrom(Collection<Class<?>> types, Class<?> type) {
		if (types == null) {
			return false;
		}
		for (Class<?> t : types) {
			if (t.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}
}
