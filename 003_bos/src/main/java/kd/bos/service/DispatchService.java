package kd.bos.service;

/**
 * Calls a method of a service by name: the service comes from the static getService(String) of the
 * named factory class, the method is found by its name and argument count.
 */
public interface DispatchService {

	Object invoke(String appServiceFacory, String serviceName, String methodName, Object... paras);
}
