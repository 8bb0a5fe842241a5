package kd.bos.web.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The open API's operations on a form, called by the name "OperationWebApi" from ApiServiceType.
 * Each takes the form id and the request's data as JSON and answers an ApiResult as JSON. Saving,
 * loading, appending and deleting entry rows run the web API operation classes, named here as services are;
 * the other operations run on the bills that "ids", or "numbers" with "org", name.
 */
public class OperationWebApi {

	private static final Log log = LogFactory.getLog(OperationWebApi.class);

	private static final String WEBAPI_PACKAGE = "kd.bos.entity.operate.webapi.";

	public String save(String formId, String data) {
		return runApi("Save", "save", formId, data);
	}

	public String batchSave(String formId, String data) {
		return runApi("Save", "save", formId, data);
	}

	public String draft(String formId, String data) {
		return runApi("Save", "draft", formId, data);
	}

	public String loadSingle(String formId, String data) {
		return runApi("Load", "load", formId, data);
	}

	/** The rows of the request's entry are added to the stored bill its "id" names, as a save of that bill does. */
	public String appendEntryRows(String formId, String data) {
		return runApi("Save", "save", formId, data);
	}

	public String deleteEntryRows(String formId, String data) {
		return runApi("DeleteEntryRows", "deleteentryrows", formId, data);
	}

	public String delete(String formId, String data) {
		return executeOperationForWeb(formId, "delete", data);
	}

	public String submit(String formId, String data) {
		return executeOperationForWeb(formId, "submit", data);
	}

	public String audit(String formId, String data) {
		return executeOperationForWeb(formId, "audit", data);
	}

	/**
	 * Runs the operation op on the bills named by the data's "ids", or its "numbers" within "org";
	 * "optionvariables" become the operation's option.
	 */
	@SuppressWarnings("unchecked")
	public String executeOperationForWeb(String formId, String op, String data) {
		try {
			Map<String, Object> request = parse(data);
			BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType(formId);
			List<Object> pks = new ArrayList<>();
			if (request.get("ids") != null) {
				pks.addAll(toList(request.get("ids")));
			} else if (request.get("id") != null) {
				pks.add(request.get("id"));
			} else {
				List<Object> numbers = request.get("numbers") != null ? toList(request.get("numbers")) : toList(request.get("number"));
				pks.addAll(queryPks(dt, numbers, (String) request.get("org")));
			}
			if (pks.isEmpty()) {
				return toJson(ApiResult.fail(ResManager.loadKDString("没有找到要操作的数据。", "OperationWebApi_0", "bos-webactions", new Object[0])));
			}
			Class<?> pkType = dt.getPrimaryKey().getPropertyType();
			for (int i = 0; i < pks.size(); i++) {
				pks.set(i, ConvertUtils.convert(pks.get(i), pkType));
			}
			OperateOption option = OperateOption.create();
			Map<String, Object> variables = (Map<String, Object>) request.get("optionvariables");
			if (variables != null) {
				variables.forEach((k, v) -> option.setVariableValue(k, v == null ? null : v.toString()));
			}
			OperationResult result = OperationServiceHelper.executeOperate(op, dt.getName(), pks.toArray(), option);
			if (result.isSuccess()) {
				return toJson(ApiResult.success(result.getSuccessPkIds()));
			}
			ApiResult fail = ApiResult.fail(result.getMessage());
			fail.setData(result.getAllErrorOrValidateInfo());
			return toJson(fail);
		} catch (Exception e) {
			log.warn(e);
			return toJson(ApiResult.ex(e));
		}
	}

	private String runApi(String apiClass, String operationNumber, String formId, String data) {
		try {
			AbstractOperateWebApi api = (AbstractOperateWebApi) Class.forName(WEBAPI_PACKAGE + apiClass).newInstance();
			api.initialize(formId, parse(data));
			api.setOperationNumber(operationNumber);
			return toJson(api.execute());
		} catch (Exception e) {
			log.warn(e);
			return toJson(ApiResult.ex(e));
		}
	}

	private List<Object> queryPks(BillEntityType dt, List<Object> numbers, String orgNumber) {
		if (numbers.isEmpty() || StringUtils.isBlank(dt.getBillNo())) {
			return new ArrayList<>();
		}
		QFilter filter = new QFilter(dt.getBillNo(), "in", numbers);
		if (StringUtils.isNotBlank(dt.getMainOrg()) && StringUtils.isNotBlank(orgNumber)) {
			filter.and(dt.getMainOrg() + ".number", "=", orgNumber);
		}
		return QueryServiceHelper.queryPrimaryKeys(dt.getName(), new QFilter[] { filter }, "", numbers.size());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parse(String data) {
		Map<String, Object> map = StringUtils.isBlank(data) ? null : SerializationUtils.fromJsonString(data, Map.class);
		return map == null ? new HashMap<>() : map;
	}

	private static List<Object> toList(Object value) {
		List<Object> list = new ArrayList<>();
		if (value instanceof Collection) {
			list.addAll((Collection<?>) value);
		} else if (value instanceof Object[]) {
			for (Object v : (Object[]) value) {
				list.add(v);
			}
		} else if (value != null) {
			list.add(value);
		}
		return list;
	}

	/** The result as JSON; a bill in its data is written as the data entity serializer writes it. */
	static String toJson(ApiResult result) {
		Map<String, Object> json = new HashMap<>();
		json.put("success", result.getSuccess());
		json.put("errorCode", result.getErrorCode());
		json.put("message", result.getMessage());
		Object data = result.getData();
		if (data instanceof DynamicObject) {
			data = SerializationUtils.fromJsonString(
					DataEntitySerializer.serializerToString(data, new DataEntitySerializerOption()), Map.class);
		}
		json.put("data", data);
		return SerializationUtils.toJsonString(json);
	}
}
