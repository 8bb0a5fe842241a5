// Stand-in for the platform's FunctionTypes: the list of formula function classes a function library is built from.
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

public class FunctionTypes {

	/** The functions every conversion formula may call, by class name. */
	private static final String[] COMMON_FUNCS = { "kd.bos.service.botp.convert.func.GetFieldValue",
			"kd.bos.service.botp.convert.func.GetRelationOrg", "kd.bos.service.botp.convert.func.GetSourceFldValue" };

	private final List<String> functionGroups = new ArrayList<>();
	private final List<String> functionTypes = new ArrayList<>();

	/** The groups the functions are shown in, by name. */
	public List<String> getFunctionGroups() {
		return functionGroups;
	}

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

	/** The library as XML: its groups, then its functions' class names. */
	public static String serializeToXML(FunctionTypes types) {
		StringBuilder xml = new StringBuilder("<FunctionTypes><FunctionGroups>");
		for (String group : types.getFunctionGroups()) {
			xml.append("<FunctionGroup>").append(escape(group)).append("</FunctionGroup>");
		}
		xml.append("</FunctionGroups><Functions>");
		for (String type : types.getFunctionTypes()) {
			xml.append("<FunctionType>").append(escape(type)).append("</FunctionType>");
		}
		return xml.append("</Functions></FunctionTypes>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
