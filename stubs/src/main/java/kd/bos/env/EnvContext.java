// Stand-in for the platform's EnvContext: values of the running environment kept for the current thread (app, form, method of the work it does).
package kd.bos.env;

import java.util.HashMap;
import java.util.Map;

public class EnvContext {

	private static final ThreadLocal<EnvContext> THREAD = ThreadLocal.withInitial(EnvContext::new);

	private final Map<String, Object> values = new HashMap<>();

	public static EnvContext thread() {
		return THREAD.get();
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}
}
