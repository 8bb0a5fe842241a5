package kd.bos.mservice.sysparam;

import java.util.List;
import java.util.Map;

/**
 * The parameters of bills, bill types, the public parameters and the system parameters of an app for an
 * organisation, read from their caches.
 */
public interface SystemParamService {

	Object getBillParameter(String formId, String key);

	Object getBillTypeParameter(String formId, String paramFormId, long billTypeId);

	List<String> getGroupControlFields(String formId);

	Object loadPublicParameterFromCache(String key);

	Map<String, Object> loadPublicParametersFromCache();

	Map<String, Object> loadSystemParameterFromCache(String cloudId, String appId, String viewType, long orgId,
			long acctBookId);
}
