// Stand-in for the platform's FunctionTypes: the list of formula function classes a function library is built from.
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

public class FunctionTypes {

	/** The functions every conversion formula may call, by class name. */
	private static final String[] COMMON_FUNCS = { "kd.bos.service.botp.convert.func.GetFieldValue",
			"kd.bos.service.botp.convert.func.GetRelationOrg", "kd.bos.service.botp.convert.func.GetSourceFldValue" };

	private final List<String> functionTypes = new ArrayList<>();

	/** The class names of the functions. */
	public List<String> getFunctionTypes() {
		return functionTypes;
	}

	/** The functions of the platform's formulas. */
	public static FunctionTypes get() {
		return getCommonFuncs();
	}

	public static FunctionTypes getCommonFuncs() {
		FunctionTypes types = new FunctionTypes();
		for (String className : COMMON_FUNCS) {
			types.getFunctionTypes().add(className);
		}
		return types;
	}
}
