/*
 * Serves a custom open API call by running checks in a fixed order. Each check that fails writes
 * its own message to the response and returns at once: the service number must map to a service
 * id, the app must pass the ApiService check by app number, the caller's third-party app must be
 * allowed that service, and the HTTP method must match. Only then are the service's plug-ins read,
 * and the first one is run on the merged request parameters, with its result written back as JSON.
 */
package kd.bos.web.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.kcf.ServiceContext;
import kd.bos.kcf.ServiceType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.Plugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The open API's custom services (open_apiservice of type "2", url app/{appId}/{servicename}): the enabled service of
 * that number runs the plug-in it registers (IBillWebApiPlugin.doCustomService) with the request's parameters and, for
 * a POST, the fields of its JSON body; the plug-in's result is the reply.
 */
public class CustomApiServiceType extends ServiceType {

	private static final Log log = LogFactory.getLog(CustomApiServiceType.class);

	/**
	 * Resource project under which the localized messages below are looked up.
	 */
	private static final String BOS_WEBACTIONS = "bos-webactions";

	/**
	 * Covers the raw Map class handed to fromJsonString when the body is merged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute(ServiceContext ctx) {
		String appId = (String) ctx.getEnvVar("appId");
		String number = (String) ctx.getEnvVar("servicename");
		// The app id is recorded before any check, so it is set even for a call that fails.
		setAppId(appId);
		String apiserviceId = OpenApiUtils.getApiserviceIdforCus(number);
		if (apiserviceId == null) {
			ctx.getResponse().fail(ResManager.loadKDString("接口不存在或者被禁止访问。", "ApiServiceType_4", BOS_WEBACTIONS));
			return;
		}
		if (!(Boolean) DispatchServiceHelper.invokeBOSService("ApiService", "checkAppByAppNumber", appId)) {
			// The %S conversion prints the app id in upper case.
			ctx.getResponse().fail(String.format(ResManager.loadKDString("该接口运行时应用%S已被禁止访问", "ApiServiceType_0", BOS_WEBACTIONS), appId));
			return;
		}
		if (!OpenApiLocalCache.open3rdappsApiCanUsed(RequestContext.get().getApi3rdAppId(), apiserviceId)) {
			ctx.getResponse().fail(ResManager.loadKDString("该第三方没有此接口访问权限", "ApiServiceType_6", BOS_WEBACTIONS));
			return;
		}
		// A true result here means the request's method differs from the one set for the service.
		if (OpenApiUtils.checkHMApiforCus(number, ctx.getRequest().getMethod().toString())) {
			ctx.getResponse().fail(ResManager.loadKDString("接口调用“请求方式”与设置的不匹配。", "ApiServiceType_5", BOS_WEBACTIONS));
			return;
		}
		DynamicObject service = QueryServiceHelper.queryOne("open_apiservice_new", "plugin",
				new QFilter[] { new QFilter("id", "=", Long.valueOf(apiserviceId)) });
		String plugins = service == null ? null : service.getString("plugin");
		// A blank plugin column gives null, which fails the same way as an empty list.
		List<Plugin> registered = StringUtils.isBlank(plugins) ? null : JSON.parseArray(plugins, Plugin.class);
		if (registered == null || registered.isEmpty()) {
			ctx.getResponse().fail(ResManager.loadKDString("接口不存在或者被禁止访问。", "ApiServiceType_4", BOS_WEBACTIONS));
			return;
		}
		// The parameters are copied so the request's own map is not changed. JSON body fields are
		// put over them, so {"a":2} posted to ?a=1 leaves a=2.
		Map<String, Object> params = new HashMap<>(ctx.getRequest().getParameters());
		Object data = ctx.getRequest().getData();
		// Only a body whose trimmed text opens with a brace is merged; an array or plain text body
		// is left out.
		if (data != null && data.toString().trim().startsWith("{")) {
			params.putAll(SerializationUtils.fromJsonString(data.toString(), Map.class));
		}
		try {
			// Only the first registered plug-in runs, built from its class name.
			IBillWebApiPlugin plugin = TypesContainer.createInstance(registered.get(0).getClassName());
			ctx.getResponse().append(OperationWebApi.toJson(plugin.doCustomService(params)));
		} catch (RuntimeException e) {
			String errorMessage = OpenApiExceptionUtils.getErrorMsg(e);
			ctx.getResponse().fail(errorMessage);
			log.error(errorMessage, e);
		}
	}
}
