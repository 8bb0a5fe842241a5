/*
 * Turns the bills a request names into primary keys and runs the form's operation on them through
 * the operation service, answering with that service's result. The bill entity type is read from
 * the form's config and used both for the key lookups and as the entity name the operation runs
 * on. The request's data is only read, never changed.
 */
package kd.bos.entity.operate.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormMetadataCache;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The web API's operation for an operation with no web API class of its own: it runs the
 * operation on the bills that the request names by "id" or "ids", or by "number" or "numbers"
 * within "org", with "optionvariables" as the operation's option.
 */
public class DefaultOperate extends OperationApi {

	@SuppressWarnings("unchecked")
	@Override
	public ApiResult execute() {
		BillEntityType dt = (BillEntityType) EntityMetadataCache
				.getDataEntityType(FormMetadataCache.getFormConfig(this.formId).getEntityTypeId());
		String orgNumber = (String) this.requestData.get("org");
		List<Object> pks = new ArrayList<>();
		// Only the first key present is used, in the order ids, id, numbers, number; a request
		// that gives both "ids" and "number" acts on the ids alone.
		if (this.requestData.get("ids") != null) {
			for (Object id : (Collection<Object>) this.requestData.get("ids")) {
				pks.add(OpWebApiHelper.getPk(dt, id, null, orgNumber));
			}
		} else if (this.requestData.get("id") != null) {
			pks.add(OpWebApiHelper.getPk(dt, this.requestData.get("id"), null, orgNumber));
		} else if (this.requestData.get("numbers") != null) {
			// All numbers are looked up in one call, within the request's org.
			pks.addAll(OpWebApiHelper.getPks(dt,
					((Collection<String>) this.requestData.get("numbers")).toArray(new String[0]), orgNumber));
		} else {
			Object pk = OpWebApiHelper.getPk(dt, null, (String) this.requestData.get("number"), orgNumber);
			// A number with no match adds nothing, so the request ends in the not-found failure
			// below.
			if (pk != null) {
				pks.add(pk);
			}
		}
		// With nothing to act on, the request fails before the operation service is called.
		if (pks.isEmpty()) {
			return ApiResult.fail(ResManager.loadKDString("没有找到要操作的数据。", "DefaultOperate_0", "bos-entity-business"));
		}
		OperateOption option = OperateOption.create();
		Map<String, Object> variables = (Map<String, Object>) this.requestData.get("optionvariables");
		if (variables != null) {
			// Option variables are stored as strings: 5 becomes "5", and a null value stays null.
			variables.forEach((k, v) -> option.setVariableValue(k, v == null ? null : v.toString()));
		}
		OperationResult result = OperationServiceHelper.executeOperate(getOperationNumber(), dt.getName(),
				pks.toArray(), option);
		if (result.isSuccess()) {
			return ApiResult.success(result);
		}
		// The failure carries the whole OperationResult as its data, so the caller gets the
		// per-bill details as well as the message.
		ApiResult fail = ApiResult.fail(result.getMessage());
		fail.setData(result);
		return fail;
	}
}
