/*
 * Creates CA services by class name through the public no-argument constructor and caches one
 * instance per name in a concurrent map.
 */
package kd.bos.ca;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 按实现类名创建CA服务，每个实现类一个实例
 */
public class CAServerFactory {

	private static final Map<String, ICAService> SERVICES = new ConcurrentHashMap<>();

	private CAServerFactory() {
	}

	public static ICAService getService(String className) {
		return SERVICES.computeIfAbsent(className, name -> {
			try {
				return (ICAService) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new KDBizException(String.format(
						ResManager.loadKDString("CA服务 %s 不可用。", "CAServerFactory_0", "bos-business-dao"), name));
			}
		});
	}
}
