// Stand-in for the platform's FunctionManage: a library of formula functions by name, made from their classes.
package kd.bos.entity.function;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FunctionManage {

	private static final Log log = LogFactory.getLog(FunctionManage.class);

	private final Map<String, BOSUDFunction> funcMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public static FunctionManage get() {
		return get(FunctionTypes.get());
	}

	public static FunctionManage get(FunctionTypes functionTypes) {
		FunctionManage manage = new FunctionManage();
		if (functionTypes != null) {
			for (String className : functionTypes.getFunctionTypes()) {
				try {
					BOSUDFunction func = (BOSUDFunction) Class.forName(className).newInstance();
					manage.funcMap.put(func.getName(), func);
				} catch (ReflectiveOperationException | ClassCastException e) {
					log.warn("formula function not loaded: " + className, e);
				}
			}
		}
		return manage;
	}

	/** The functions by name; a name is matched without regard to case. */
	public Map<String, BOSUDFunction> getFuncMap() {
		return funcMap;
	}
}
