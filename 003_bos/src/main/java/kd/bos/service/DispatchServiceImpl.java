/*
 * Dispatches a remote call given a factory class name, a service name and a method name. invoke
 * loads the factory, calls its static getService(String) once per factory-and-service pair, and
 * caches the returned object. findServiceMethod then finds a public method by name and argument
 * count and caches it. Both caches are concurrent maps filled by double-checked locking, so many
 * requests can share one dispatcher. Each call runs inside a trace span and an audit scope, and
 * every failure is recorded on the response header before it is thrown.
 */
package kd.bos.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.audit.Audit;
import kd.bos.audit.Auditable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.response.ResponseHeader;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * @see DispatchService
 */
public class DispatchServiceImpl implements DispatchService {

	private static final String AUDIT_NAME = "mservice_cost";
	/**
	 * The four placeholders are filled with the application name, service name, method name and
	 * the failure message.
	 */
	public static final String DESSTR = "调用服务%s.%s的方法%s失败:%s";
	public static final String BOS_MSERVICE_FORM = "bos-mservice-form";

	// appServiceFacory+serviceName-> object
	private Map<String, Object> serviceObjectMap = new ConcurrentHashMap<String, Object>();
	// serviceClazz.name#method#parameterCount -> method
	private Map<String, Method> serviceMethodMap = new ConcurrentHashMap<String, Method>();

	public Object invoke(String appServiceFacory, String serviceName, String methodName, Object... paras) {
		// The factory is resolved outside the try, so a failure here is not recorded on the
		// response header or wrapped in the localised message.
		Class<?> factory = TypesContainer.getOrRegister(appServiceFacory);
		String serviceKey = appServiceFacory + serviceName;
		try {
			try (TraceSpan span = Tracer.create(serviceKey, methodName)) {
				try (Auditable auditable = Audit.audit(AUDIT_NAME, new Object[] { serviceKey + '.' + methodName,
						paras })) {
					Object serviceObject = serviceObjectMap.get(serviceKey);
					if (serviceObject == null) {
						// The map is checked again under the lock so that two threads missing at
						// the same time call getService only once per key.
						synchronized (serviceObjectMap) {
							serviceObject = serviceObjectMap.get(serviceKey);
							if (serviceObject == null) {// 还是空的设置进来
								// getService is invoked with a null target, so the factory must
								// declare it as a public static method that takes one String.
								serviceObject = factory.getMethod("getService", String.class).invoke(null,
										serviceName);
								serviceObjectMap.put(serviceKey, serviceObject);
							}
						}
					}
					Method serviceMethod = findServiceMethod(serviceObject.getClass(), methodName,
							paras == null ? 0 : paras.length);
					// 记录远程调用的接口
					Audit audit = RequestContext.get().getAudit();
					// Only the first service call of a request is recorded as the audit's service
					// name; nested dispatches leave it unchanged.
					if (audit.getServiceName() == null) {
						audit.setServiceName(serviceName + '.' + methodName);
					}
					return serviceMethod.invoke(serviceObject, paras);
				}
			}
		} catch (NoSuchMethodException e) {
			setResponseError(e);
			throw new RuntimeException(
					String.format(ResManager.loadKDString(DESSTR, "DispatchServiceImpl_0", BOS_MSERVICE_FORM),
							Instance.getAppName(), serviceName, methodName, e.getMessage()),
					e);
		} catch (SecurityException e) {
			setResponseError(e);
			throw new RuntimeException(
					String.format(ResManager.loadKDString(DESSTR, "DispatchServiceImpl_0", BOS_MSERVICE_FORM),
							Instance.getAppName(), serviceName, methodName, e.getMessage()),
					e);
		} catch (IllegalAccessException e) {
			setResponseError(e);
			throw new RuntimeException(
					String.format(ResManager.loadKDString(DESSTR, "DispatchServiceImpl_0", BOS_MSERVICE_FORM),
							Instance.getAppName(), serviceName, methodName, e.getMessage()),
					e);
		} catch (IllegalArgumentException e) {
			setResponseError(e);
			throw new RuntimeException(
					String.format(ResManager.loadKDString(DESSTR, "DispatchServiceImpl_0", BOS_MSERVICE_FORM),
							Instance.getAppName(), serviceName, methodName, e.getMessage()),
					e);
		} catch (InvocationTargetException e) {
			String msg = String.format(ResManager.loadKDString(DESSTR, "DispatchServiceImpl_0", BOS_MSERVICE_FORM),
					Instance.getAppName(), serviceName, methodName, e.getTargetException().getMessage());
			setResponseError(e);
			// A runtime exception thrown by the service is rethrown unchanged so callers see the
			// original type; checked ones are wrapped with the localised message.
			if (e.getTargetException() instanceof RuntimeException) {
				throw (RuntimeException) e.getTargetException();
			} else {
				throw new RuntimeException(msg, e.getTargetException());
			}
		}
	}

	private void setResponseError(Exception e) {
		if (e instanceof InvocationTargetException) {
			Throwable sube = ((InvocationTargetException) e).getTargetException();
			// Walks the cause chain of the target exception. For example, a KDException wrapped
			// inside a RuntimeException is found and reported with its own error code.
			while (sube != null) {
				if (sube instanceof KDException) {
					ResponseHeader.get().error((KDException) sube);
					return;
				}
				sube = sube.getCause();
			}
		}
		// Reflection failures, and invocation failures with no KDException in the chain, get a
		// code built from the exception's class name, such as
		// "mserviceInvoke/InvocationTargetException".
		ResponseHeader.get().error(new ErrorCode("mserviceInvoke/" + e.getClass().getSimpleName(), e.getMessage()));
	}

	private Method findServiceMethod(Class<?> clazz, String method, int paramterLength) {
		// The key has the form "com.x.Svc#save#2", so overloads with different argument counts are
		// cached separately.
		String key = new StringBuffer().append(clazz.getName()).append('#').append(method).append('#')
				.append(paramterLength).toString();
		Method serviceMethod = serviceMethodMap.get(key);
		if (serviceMethod == null) {
			synchronized (serviceMethodMap) {
				serviceMethod = serviceMethodMap.get(key);
				if (serviceMethod == null) {
					for (Method m : clazz.getMethods()) {
						// Names are compared case-insensitively, and overloads with the same
						// argument count are not told apart; the first match returned by
						// getMethods wins.
						if (m.getName().equalsIgnoreCase(method) && m.getParameterCount() == paramterLength) {
							serviceMethod = m;
							serviceMethodMap.put(key, serviceMethod);
							break;
						}
					}
				}
			}
			// A failed lookup is not cached, so every later call with the same key scans the
			// methods again before throwing.
			if (serviceMethod == null) {
				throw new KDException(new ErrorCode("###",
						ResManager.loadKDString("未发现类%s的方法%s", "DispatchServiceImpl_1", BOS_MSERVICE_FORM)),
						new Object[] { clazz.getName(), method });
			}

		}
		return serviceMethod;
	}
}
