// Stand-in for the platform's CollectionKit: null-safe collection checks of the early warning designer.
package kd.bos.designer.earlywarn.kit;

import java.util.Collection;

public class CollectionKit {

	private CollectionKit() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
