/*
 * Matches the configured fields against a regular expression, either a built-in one for email,
 * 18-digit ID numbers or URLs, or a custom one taken from the configuration.
 * initializeConfiguration must run before validate: it reads the field list, checks it with
 * FieldChecker, rejects several fields spread across entries, stores the field properties, sets
 * the entity key to the fields' entity, and picks the regex and the message. preparePropertys adds
 * the same field keys so their values are loaded. validate walks every data entity through a
 * RowDataModel and adds a message for each field value that does not match the whole pattern.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * 正则表达式验证:
 * 1、邮箱验证
 * 2、身份证号	18位身份证号码验证
 * 3、url验证
 * 
 */
public class RegexValidator extends AbstractValidator {
	private static final String VALIDATETYPE_EMAIL = "email";
	private static final String VALIDATETYPE_CMIC18 = "cmic18";
	private static final String VALIDATETYPE_URL = "url";
	private static final String REGEX_EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	private static final String REGEX_CMIC18 = "^(\\d{6})(18|19|20)?(\\d{2})([01]\\d)([0123]\\d)(\\d{3})(\\d|X|x)?$";
	private static final String REGEX_URL = "^((http|https)://)?([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?$";
	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
	/**
	 * Set by initializeConfiguration from the FieldChecker result; validate does nothing when the
	 * list is empty.
	 */
	private List<IDataEntityProperty> props = null;
	/**
	 * When true, blank values are not matched at all.
	 */
	private boolean ignoreBlank = false;
	/**
	 * A blank regex makes validate return without checking.
	 */
	private String regex;
	/**
	 * Falls back to the description followed by the "failed" text when nothing is configured.
	 */
	private LocaleString message;
	
	private LocaleString desc;
	
	@SuppressWarnings ("unchecked")
	private List<String> getFieldKeys() {
		// "fields" is a list of maps whose "id" entry is the field key; a missing or empty list
		// gives an empty result.
		List<Map<String, Object>> fieldsMap = (List<Map<String, Object>>)getValidation().get("fields");
		List<String> fields = new ArrayList<String>();
		if (fieldsMap == null || fieldsMap.isEmpty()) {
			return fields;
		}
		for (Map<String, Object> fMap : fieldsMap) {
			fields.add((String)fMap.get("id"));
		}
		return fields;
	}
	
	@Override
	public Set<String> preparePropertys() {
		// Adds the checked field keys to the parent's set so that their values are loaded with the
		// data.
		Set<String> set = super.preparePropertys();
		List<String> fields = getFieldKeys();
		for (String key : fields) {
			set.add(key);
		}
		return set;
	}

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		desc = LocaleString.fromMap((Map<String,String>) getValidationValueByKey("description"));
		List<String> fieldKeys = getFieldKeys();
		FieldChecker fieldChecker = new FieldChecker(this.getValidateContext().getSubEntityType());
		fieldChecker.check(fieldKeys);
		// A single field never throws here; two or more fields throw only when FieldChecker
		// reports that they span entries.
		if (fieldKeys.size() > 1 && fieldChecker.isOverEntry()) {
			throw new KDBizException(String.format(ResManager.loadKDString("%s-%s，%s：配置错误，不允许在一个校验器中检查多个单据体的字段，请拆分为多个校验器", "RegexValidator_0", BOS_MSERVICE_OPERATION, new Object[0]),
					this.getValidateContext().getBillEntityType().getDisplayName().toString(), getOperationName(),
					desc.toString()));
		}
		props = fieldChecker.getFieldProps();
		// The entity key becomes the fields' entity, so the RowDataModel in validate reads values
		// at that entry level.
		this.setEntityKey(fieldChecker.getEntityKey());
		ignoreBlank = (boolean)getValidationValueByKey("ignoreBlank");
		String validateType = (String)getValidationValueByKey("validateType");
		// "email", "cmic18" and "url" select a built-in pattern, and any other type, e.g.
		// "custom", reads the "regex" setting instead.
		switch (validateType) {
			case VALIDATETYPE_EMAIL:
				regex = REGEX_EMAIL;
			break;
			case VALIDATETYPE_CMIC18:
				regex = REGEX_CMIC18;
			break;
			case VALIDATETYPE_URL:
				regex = REGEX_URL;
			break;
			default:
				regex = (String)getValidationValueByKey("regex");
				break;
		}
		Object msg = getValidationValueByKey("message");
		if (msg != null) {
			message = LocaleString.fromMap((Map<String, String>)msg);
		}
		if (message == null || StringUtils.isBlank(message.toString())) {
			message = new LocaleString(String.format(ResManager.loadKDString("%s失败", "RegexValidator_1", BOS_MSERVICE_OPERATION, new Object[0]), desc.toString()));
		}
	}

	@Override
	public void validate() {
		final List<IDataEntityProperty> fieldProps = this.props;
		if (fieldProps.isEmpty()) {
			return;
		}
		if (StringUtils.isBlank(regex)) {
			return;
		}
		// Compiled once per validate call and shared by all entities and fields.
		Pattern pattern = Pattern.compile(regex);
		RowDataModel rowDataModel = new RowDataModel(getEntityKey(), this.validateContext.getSubEntityType());
		for(ExtendedDataEntity dataEntity : this.dataEntities) {
			rowDataModel.setRowContext(dataEntity.getDataEntity());
			for (IDataEntityProperty fieldProp : fieldProps) {
				// A null value is taken as empty text, so an empty field counts as blank here.
				Object value = rowDataModel.getValue(fieldProp.getName());
				String fieldValue = value == null ? "" : String.valueOf(value);
				// With ignoreBlank false a blank field is still matched, e.g. "" against
				// REGEX_CMIC18 fails at \d{6} and so gets an error.
				if (ignoreBlank && StringUtils.isBlank(fieldValue)) {
					continue;
				}
				Matcher matcher = pattern.matcher(fieldValue);
				boolean rs = matcher.matches();
				if (!rs) {
					String errMsg = buildMessage(dataEntity, (DynamicProperty)fieldProp);
					addMessage(dataEntity, errMsg);
				}
			}
		}
	}
	
	/**
	 * 构建错误信息
	 * 
	 * @param dataEntity 需要检验的数据实体
	 * @param fieldProp 字段
	 * @return 错误提示信息
	 */
	private String buildMessage(ExtendedDataEntity dataEntity, DynamicProperty fieldProp) {
		// Wraps the field's display name in quotes to form the caption.
		String fieldCaption = String.format("“%s”", fieldProp.getDisplayName().toString());
		EntityType entityType = (EntityType) fieldProp.getParent();
		// For a sub-entry field the message names the parent entry row and the sub-entry row, both
		// counted from 1, e.g. indexes 0 and 2 read as rows 1 and 3.
		if (entityType instanceof SubEntryType) {
			EntityType parentType = (EntityType) entityType.getParent();
			return String.format(
					ResManager.loadKDString("“%s”第“%s”行, “%s”第“%s”行, %s%s", "RegexValidator_2", BOS_MSERVICE_OPERATION, new Object[0]),
					parentType.getDisplayName().toString(), dataEntity.getRowIndex() + 1,
					entityType.getDisplayName().toString(), dataEntity.getSubRowIndex() + 1, fieldCaption,
					message.toString());
		}
		// For an entry field the message names the entry and its row counted from 1.
		if (entityType instanceof EntryType) {
			return String.format(ResManager.loadKDString("“%s”第“%s”行，%s%s", "RegexValidator_3", BOS_MSERVICE_OPERATION, new Object[0]),
					entityType.getDisplayName(), dataEntity.getRowIndex() + 1, fieldCaption, message.toString());
		}

		// For a header field the message is only the quoted caption followed by the message.
		return String.format("%s%s", fieldCaption, message.toString());
	}
}
