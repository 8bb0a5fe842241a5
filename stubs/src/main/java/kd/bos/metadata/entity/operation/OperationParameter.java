// Stand-in for the platform's OperationParameter: the base of the parameters an operation carries, read from its settings page.
package kd.bos.metadata.entity.operation;

public class OperationParameter {

	/** The value's text; null for null. */
	protected static String toStr(Object value) {
		return value == null ? null : value.toString();
	}

	/** Whether the value is true or its text is "true". */
	protected static boolean toBool(Object value) {
		return value != null && Boolean.parseBoolean(value.toString());
	}
}
