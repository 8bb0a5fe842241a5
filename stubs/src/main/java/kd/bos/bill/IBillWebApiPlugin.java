// Stand-in for the platform's IBillWebApiPlugin: an open-API plug-in the host calls with the request's parameters.
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {

	ApiResult doCustomService(Map<String, Object> params);
}
