// Stand-in for the platform's uniqueness check of a group of fields: an operation's validation whose "fields" (each {"id": key of a header field}) may not hold, together, the values of another stored bill; it reports each clash in a GroupFieldsUniqueValidateResult.
package kd.bos.entity.validate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GroupFieldsUniqueValidator extends AbstractValidator {

	private final GroupFieldsUniqueValidateResult result = new GroupFieldsUniqueValidateResult();

	@Override
	public ValidateResult getValidateResult() {
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initializeConfiguration() {
		result.getFieldKeys().clear();
		for (Map<String, Object> field : (List<Map<String, Object>>) getValidationValueByKey("fields")) {
			result.getFieldKeys().add((String) field.get("id"));
		}
		result.setShowUniqueResult(true);
	}

	/** A bill whose fields are all filled and match another stored bill's is reported; a blank field clashes with none. */
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
			List<QFilter> filters = new ArrayList<>();
			List<String> captions = new ArrayList<>();
			List<String> values = new ArrayList<>();
			for (String key : result.getFieldKeys()) {
				Object value = bill.get(key);
				boolean reference = value instanceof DynamicObject;
				value = reference ? ((DynamicObject) value).getPkValue() : value;
				if (StringUtils.isBlank(value)) {
					filters = null;
					break;
				}
				filters.add(new QFilter(reference ? key + ".id" : key, "=", value));
				captions.add(bill.getDataEntityType().getProperties().get(key).getDisplayName().toString());
				values.add(value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value.toString());
			}
			if (filters == null || !QueryServiceHelper.exists(getEntityKey(), addOthers(filters, bill))) {
				continue;
			}
			if (result.getFieldCaptions().isEmpty()) {
				result.getFieldCaptions().addAll(captions);
			}
			result.addErrorInfo(new ValidationErrorInfo(getEntityKey(), dataEntity.getBillPkId(),
					dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), getClass().getSimpleName(),
					getOperationName(), String.format(ResManager.loadKDString("%s: “%s”已存在", "GroupFieldsUniqueValidator_0",
							"bos-entity-core", new Object[0]), String.join("、", captions), String.join("”、“", values)),
					getErrorLevel()));
		}
	}

	/** The filters, and that the bill found is not this one. */
	private static QFilter[] addOthers(List<QFilter> filters, DynamicObject bill) {
		Object pk = bill.getPkValue();
		if (pk != null) {
			filters.add(new QFilter("id", "!=", pk));
		}
		return filters.toArray(new QFilter[filters.size()]);
	}
}
