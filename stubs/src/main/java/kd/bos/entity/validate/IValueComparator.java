// Stand-in for the platform's IValueComparator: tells whether a field value counts as empty (for required checks and new keys).
package kd.bos.entity.validate;

@FunctionalInterface
public interface IValueComparator {

	boolean isEmpty(Object value);

	/**
	 * True when the value counts as empty.
	 */
	default boolean compareValue(Object value) {
		return isEmpty(value);
	}
}
