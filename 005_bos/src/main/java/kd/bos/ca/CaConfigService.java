/*
 * Builds CA settings from JVM system properties on each call, returning a new map every time.
 * getCaParameter starts from getCaConfig and adds the service class name only when ca.servicename
 * is set.
 */
package kd.bos.ca;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * CA参数，取自系统设置：ca.provider（CA供应商，0 默认，1 CFCA，2 其他），ca.servicename（CA服务实现类名）
 */
public class CaConfigService {

	private static final String CAPROVIDER = "caProvider";
	private static final String CASERVICENAME = "CAServiceName";

	private CaConfigService() {
	}

	/** 服务端验签所用的CA参数 */
	public static Map<String, Object> getCaParameter() {
		Map<String, Object> params = getCaConfig();
		String serviceName = System.getProperty("ca.servicename");
		// A blank or absent property leaves CAServiceName out of the map.
		if (StringUtils.isNotBlank(serviceName)) {
			params.put(CASERVICENAME, serviceName.trim());
		}
		return params;
	}

	/** 页面所需的CA配置：CA供应商 */
	public static Map<String, Object> getCaConfig() {
		Map<String, Object> config = new HashMap<>(2);
		// The value is trimmed before parsing, and the default is "0"; a non-numeric value throws
		// NumberFormatException.
		config.put(CAPROVIDER, Integer.valueOf(System.getProperty("ca.provider", "0").trim()));
		return config;
	}
}
