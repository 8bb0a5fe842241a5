package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Common options of the tree builders: the classes whose items are left out, and, when any are
 * given, the only classes whose items are kept (subclasses included).
 */
public class BuildOption {

	private final List<Class<?>> invalidClassTypes = new ArrayList<>();
	private final List<Class<?>> matchedClassTypes = new ArrayList<>();
	private boolean outKey;

	public List<Class<?>> getInvalidClassTypes() {
		return invalidClassTypes;
	}

	public void addInvalidClassTypes(Class<?>... types) {
		for (Class<?> type : types) {
			invalidClassTypes.add(type);
		}
	}

	public List<Class<?>> getMatchedClassTypes() {
		return matchedClassTypes;
	}

	public void addMatchedClassTypes(Class<?>... types) {
		for (Class<?> type : types) {
			matchedClassTypes.add(type);
		}
	}

	/**
	 * Whether the nodes are identified by the items' keys rather than their ids.
	 */
	public boolean isOutKey() {
		return outKey;
	}

	public void setOutKey(boolean outKey) {
		this.outKey = outKey;
	}
}
