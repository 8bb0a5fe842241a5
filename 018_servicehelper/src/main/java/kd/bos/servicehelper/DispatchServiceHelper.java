package kd.bos.servicehelper;

import kd.bos.service.DispatchServiceImpl;
import kd.bos.service.ServiceFactory;

/**
 * Calls a service by name: the service object comes from a service factory's static
 * getService(String) and the method is found by name and argument count (DispatchServiceImpl).
 * Every app runs in this one process, so the app id does not choose a server here: BOS services
 * come from kd.bos.service.ServiceFactory.
 */
public class DispatchServiceHelper {

	private static final String BOS_SERVICE_FACTORY = "kd.bos.service.ServiceFactory";

	private static final DispatchServiceImpl DISPATCHER = new DispatchServiceImpl();

	public static Object invokeBOSService(String serviceName, String methodName, Object... paras) {
		return DISPATCHER.invoke(BOS_SERVICE_FACTORY, serviceName, methodName, paras);
	}

	/**
	 * A call written as invokeBOSService(serviceName, methodName, stringArg, ...) binds to this
	 * overload too; when the second argument names no service but the first does, the arguments are
	 * read in that form.
	 */
	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... paras) {
		if (ServiceFactory.getService(serviceName) == null && ServiceFactory.getService(appId) != null) {
			Object[] args = new Object[(paras == null ? 0 : paras.length) + 1];
			args[0] = methodName;
			if (paras != null) {
				System.arraycopy(paras, 0, args, 1, paras.length);
			}
			return invokeBOSService(appId, serviceName, args);
		}
		return invokeBOSServiceByAppId(appId, serviceName, methodName, paras);
	}

	public static Object invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... paras) {
		return DISPATCHER.invoke(BOS_SERVICE_FACTORY, serviceName, methodName, paras);
	}

	/**
	 * Calls a service of another factory: factoryQualifiedPrefix is the package of that app's
	 * ServiceFactory.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeService(String factoryQualifiedPrefix, String appId, String serviceName, String methodName,
			Object... paras) {
		return (T) DISPATCHER.invoke(factoryQualifiedPrefix + ".ServiceFactory", serviceName, methodName, paras);
	}
}
