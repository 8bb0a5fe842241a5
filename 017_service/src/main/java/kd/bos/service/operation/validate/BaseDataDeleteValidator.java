/*
 * Checks whether base data records about to be deleted are still referenced elsewhere, and adds an
 * error for each referenced record. validate keys the rows that have not already failed by primary
 * key. It then configures a BaseDataCheckRefrence with entity include and exclude lists from the
 * operation option, the draft-reference flag set in initializeConfiguration, assistant-data group
 * ids and a recent creation date, and runs checkRef against the validation context's sub entity
 * type. For each reference found, its table and column are mapped back to a field display name for
 * the message. preparePropertys loads the creation-date and group fields so that these values can
 * be read.
 */
package kd.bos.service.operation.validate;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 基础资料删除校验器
 *
 */
public class BaseDataDeleteValidator extends AbstractValidator {

	private static final String ENTITY_NUMBER_ASSISTANT = "bos_assistantdata_detail";
	private static final String KEY_ASSISTANT_GROUP = "group";
	/**
	 * Milliseconds in one day (86,400,000), used by getCreateDate to drop creation dates older
	 * than a day.
	 */
	private static final long oneDay = 24 * 60 * 60 * 1000L;

	/**
	 * Only used to find the creation-date property; reference checking itself uses the validation
	 * context's sub entity type.
	 */
	BasedataEntityType entityType;
	/**
	 * Read by addIgnoreRefEntityIds without a null check, so setOption must be called before
	 * validate.
	 */
	OperateOption option;
	// 是否判断保存态数据引用
	boolean draftValidReference;

	// 创建时间属性
	private CreateDateProp createDateProp;

	@Override
	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public void setEntityType(BasedataEntityType entityType) {
		this.entityType = entityType;
	}

	@Override
	public Set<String> preparePropertys() {
		// Adds to the set returned by the parent, so the base fields stay requested.
		Set<String> fields = super.preparePropertys();
		CreateDateProp prop = getCreateDateProp();
		if (prop != null) {
			fields.add(prop.getName());
		}

		if (isAssistant()) {
			fields.add(KEY_ASSISTANT_GROUP);
		}
		return fields;
	}

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		Map<String, Object> opParameter = (Map<String, Object>) validateContext.getOperateMetaMap().get("parameter");
		// Without a parameter map the lookup below finds nothing and draftValidReference keeps its
		// default of false.
		if (opParameter == null) {
			opParameter = new HashMap<String, Object>();
		}
		Object obj = opParameter.get("DraftValidReference");
		if (obj != null) {
			draftValidReference = (Boolean) obj;
		}
	}

	@Override
	public void validate() {
		Map<Object, ExtendedDataEntity> objMap = getCheckDataEntities();
		if (objMap.isEmpty()) {
			return;
		}

		BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
		// A new checker is built on every validate call, so the entity lists and dates never carry
		// over between calls.
		addIgnoreRefEntityIds(checker);

		checker.setDraftValidReference(draftValidReference);
		checker.getAsstTypeIds().addAll(this.getAsstTypeIds(objMap));
		checker.setBdCreateTime(this.getCreateDate(objMap));

		// Ids come from the map keys, so rows sharing a primary key collapse to the last one put.
		Object[] ids = objMap.keySet().toArray();
		Map<Object, BaseDataCheckRefrenceResult> checkResult = checker.checkRef(
				(BasedataEntityType) validateContext.getSubEntityType(), ids);

		for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : checkResult.entrySet()) {
			ExtendedDataEntity dataObj = objMap.get(entry.getKey());
			// Results for ids not in the map are skipped.
			if (dataObj == null) {
				continue;
			}
			BaseDataCheckRefrenceResult refrenceResult = entry.getValue();
			if (entry.getValue().isRefence()) {
				String msg = buildRefMessage(refrenceResult);
				addErrorMessage(dataObj, msg);
			}
		}
	}

	private CreateDateProp getCreateDateProp() {
		// Cached after the first hit, and the first CreateDateProp in property order wins; with no
		// entityType or no such property this returns null every time.
		if (createDateProp == null && entityType != null) {
			for (IDataEntityProperty prop : entityType.getProperties()) {
				if (prop instanceof CreateDateProp) {
					createDateProp = (CreateDateProp) prop;
					break;
				}
			}
		}

		return createDateProp;
	}

	private Date getCreateDate(Map<Object, ExtendedDataEntity> objMap) {
		Date createDate = null;
		CreateDateProp prop = getCreateDateProp();
		if (prop != null) {
			for (Map.Entry<Object, ExtendedDataEntity> entry : objMap.entrySet()) {
				ExtendedDataEntity obj = entry.getValue();
				Date date = obj.getDataEntity().getDate(prop.getName());
				// A null in the running minimum is replaced by the next row's date, so the result
				// is the earliest non-null date. For example, times 500, null, 300 give 300.
				if (createDate == null) {
					createDate = date;
				} else {
					if (date != null && createDate.getTime() > date.getTime()) {
						createDate = date;
					}
				}
			}
		}

		if (createDate != null) {
			// The earliest date is passed on only if it is within the last 24 hours. A record
			// created 25 hours ago gives null, so the checker gets no creation time.
			if (createDate.getTime() + oneDay < System.currentTimeMillis()) {
				createDate = null;
			}
		}

		return createDate;
	}

	private boolean isAssistant() {
		return StringUtils.equals(this.getEntityKey(), ENTITY_NUMBER_ASSISTANT);
	}

	private Set<String> getAsstTypeIds(Map<Object, ExtendedDataEntity> objMap) {
		// Stays empty for entities other than assistant data.
		Set<String> set = new HashSet<>(1);
		if (this.isAssistant()) {
			for (Map.Entry<Object, ExtendedDataEntity> entry : objMap.entrySet()) {
				ExtendedDataEntity obj = entry.getValue();
				DynamicObject asstTypeObj = obj.getDataEntity().getDynamicObject(KEY_ASSISTANT_GROUP);
				String asstTypeId = "";
				if (asstTypeObj != null) {
					asstTypeId = String.valueOf(asstTypeObj.getPkValue());
				}
				// Rows without a group are skipped, and the group's primary key is rendered with
				// String.valueOf.
				if (StringUtils.isNotBlank(asstTypeId)) {
					set.add(asstTypeId);
				}
			}
		}
		return set;
	}

	/**
	 * 获取待校验的数据行
	 */
	private Map<Object, ExtendedDataEntity> getCheckDataEntities() {

		// An empty map makes validate return before any reference check.
		if (dataEntities == null || dataEntities.length == 0) {
			return new HashMap<>(0);
		}

		PKFieldProp pkProp = (PKFieldProp) getValidateContext().getSubEntityType().getPrimaryKey();
		if (pkProp == null) {
			return new HashMap<>(0);
		}

		Map<Object, ExtendedDataEntity> dataEntityMap = new HashMap<>(dataEntities.length);

		for (ExtendedDataEntity dataObj : dataEntities) {
			// Rows already marked as failed by earlier validators are not checked again.
			if (validateContext.getValidateResults().getErrorDataIndexs().contains(dataObj.getDataEntityIndex())) {
				// 跳过已存在错误的数据
				continue;
			}
			Object idValue = dataObj.getBillPkId();
			// Rows for which the primary key's value comparator returns true are left out and
			// never checked for references.
			if (pkProp.getValueComparator().compareValue(idValue)) {
				continue;
			}
			dataEntityMap.put(idValue, dataObj);
		}
		return dataEntityMap;
	}

	private void addIgnoreRefEntityIds(BaseDataCheckRefrence checker) {
		RefObject<String> opValue = new RefObject<String>();

		String variableKey = "ignorerefentityids";
		// The variable holds a comma-separated list, and blank entries are dropped. For example,
		// "a, ,b" yields a and b.
		if (option.tryGetVariableValue(variableKey, opValue) && StringUtils.isNotBlank(opValue.getValue())) {
			String[] entityIds = StringUtils.split(opValue.getValue(), ",");
			for (String entityId : entityIds) {
				if (StringUtils.isNotBlank(entityId)) {
					checker.getIgnoreRefEntityIds().add(entityId);
				}
			}
		}

		// A new holder ensures that the value from the first lookup cannot be read as the second
		// variable's value.
		opValue = new RefObject<String>();
		variableKey = "checkrefentityids";
		if (option.tryGetVariableValue(variableKey, opValue) && StringUtils.isNotBlank(opValue.getValue())) {
			String[] entityIds = StringUtils.split(opValue.getValue(), ",");
			for (String entityId : entityIds) {
				if (StringUtils.isNotBlank(entityId)) {
					checker.getCheckRefEntityIds().add(entityId);
				}
			}
		}
	}

	private String buildRefMessage(BaseDataCheckRefrenceResult refrenceResult) {
		MainEntityType refMainType = EntityMetadataCache
				.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
		String billName = refMainType.getDisplayName().toString();
		String tableName = refrenceResult.getRefenceKey().getRefTable();
		// Starts as the raw column name and is replaced by a display name only when a field
		// matches, so an unmatched column appears as-is in the message.
		String fieldName = refrenceResult.getRefenceKey().getRefCol();
		for (IDataEntityProperty property : refMainType.getAllFields().values()) {
			if (equalsFieldname(property, tableName, fieldName)) {
				fieldName = property.getDisplayName().toString();
				break;
			}
			if (equalsMulBasedataFieldname(property, tableName, fieldName)) {
				fieldName = property.getDisplayName().toString();
				break;
			}
		}
		// Fills the localized text with the referencing entity's display name and the field name.
		return String.format(ResManager.loadKDString("存在引用不能被删除，“%s”的字段“%s”引用了此资料数据。",
				"BaseDataDeleteValidator_0", "bos-mservice-operation", new Object[0]), billName, fieldName);
	}

	/**
	 * Matches an ordinary field whose alias equals the column, ignoring case, and whose table
	 * equals the parent alias plus "_" and the table group when one is set. For example, parent
	 * alias t_x with group a gives t_x_a.
	 */
	private boolean equalsFieldname(IDataEntityProperty property, String tableName, String fieldName) {
		if (!(property instanceof IFieldHandle) || property.getParent() == null
				|| property.getParent().getAlias() == null) {
			return false;
		}
		if (!StringUtils.equalsIgnoreCase(property.getAlias(), fieldName)) {
			return false;
		}
		String propTableName = property.getParent().getAlias();
		if (StringUtils.isNotBlank(property.getTableGroup())) {
			propTableName = propTableName + "_" + property.getTableGroup();
		}
		return StringUtils.equalsIgnoreCase(propTableName, tableName);
	}

	/**
	 * Matches a multi-select base data field: the reference must use the fbasedataid column on the
	 * table named by the item type's alias.
	 */
	private boolean equalsMulBasedataFieldname(IDataEntityProperty property, String tableName, String fieldName) {
		if (!(property instanceof MulBasedataProp)) {
			return false;
		}
		MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
		if (mulBasedataProp.getItemType() == null || mulBasedataProp.getItemType().getAlias() == null) {
			return false;
		}
		return StringUtils.equalsIgnoreCase(fieldName, "fbasedataid")
				&& StringUtils.equalsIgnoreCase(tableName, mulBasedataProp.getItemType().getAlias());
	}

}
