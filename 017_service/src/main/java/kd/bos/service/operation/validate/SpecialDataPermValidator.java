/*
 * Checks each record of an operation against the special data permission filter for the current
 * app, entity and operation, optionally scoped by the record's organization. When the dimension
 * type is DIM_ORG, getValidOrgKey names the org field, preparePropertys loads it, and validate
 * reads the org id from each record. Filters are built once per org id and cached together with
 * the error text produced while building them. For each record with a non-null filter, a query
 * checks whether a row with the record's primary key also satisfies the filter, and a fatal error
 * is added when none does.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class SpecialDataPermValidator extends AbstractValidator {

	@Override
	public void validate() {
		// The whole check applies only when the validate context is under function control.
		if (!this.validateContext.isControlFunction()) {
			return;
		}
		String appId = getOption().getVariableValue("SpecialDataPerm_CurrentAppId", null);
		MainEntityType type = this.validateContext.getBillEntityType();
		String orgKey = getValidOrgKey();
		Map<Long, QFilter> cacheFilter = new HashMap<>(16);
		Map<Long, StringBuilder> cacheErrorInfo = new HashMap<>(16);
		// 組織，特殊權限過濾
		for (ExtendedDataEntity dataObj : this.dataEntities) {
			// Stays null when no org key is configured, the entity lacks that property, the value
			// is null, or the value has another type; null still works as a cache key.
			Long oId = null;
			if (StringUtils.isNotBlank(orgKey)) {
				DynamicProperty dp = type.getProperty(orgKey);
				if (dp != null) {
					Object obj = dataObj.getDataEntity().get(orgKey);
					if (obj != null) {
						// A referenced org may carry its key as a String or a Long, and both
						// become a Long.
						if (obj instanceof DynamicObject) {
							DynamicObject org = (DynamicObject) obj;
							Object orgId = org.getPkValue();
							if (orgId instanceof String) {
								oId = Long.valueOf((String) orgId);
							} else {
								oId = (Long) orgId;
							}
						} else if (obj instanceof Long) {
							oId = (Long) obj;
						} else if (obj instanceof String) {
							oId = Long.valueOf((String) obj);
						}
					}
				}
			}
			StringBuilder errorInfo = new StringBuilder();

			QFilter qFilter = null;
			// Records with the same org id reuse the filter and error text of the first such
			// record, so the filter is built only once per org.
			if (cacheFilter.containsKey(oId)) {
				qFilter = cacheFilter.get(oId);
				errorInfo = cacheErrorInfo.get(oId);
			} else {

				// errorInfo is handed in here and stored with the filter; its content later forms
				// the part of the error message inside the parentheses.
				qFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(appId,
						this.validateContext.getEntityNumber(), getOperateKey(), new TimeService(),
						new UserService(), errorInfo, oId);
				cacheFilter.put(oId, qFilter);
				cacheErrorInfo.put(oId, errorInfo);
			}
			// A null filter means no restriction is checked for this record.
			if (qFilter != null) {
				String pkPropName = this.validateContext.getBillEntityType().getPrimaryKey().getName();
				ORM orm = ORM.create();
				QFilter idFilter = new QFilter(pkPropName, "=", dataObj.getBillPkId());
				
				List<QFilter> thisQFilters = new ArrayList<>();
				thisQFilters.add(idFilter);
				thisQFilters.add(qFilter);
				
				QFilter[] filterArr = thisQFilters.toArray(new QFilter[0]);

				// The record passes only if a row with its primary key also satisfies the
				// permission filter.
				boolean isExisted = orm.exists(this.validateContext.getEntityNumber(), filterArr);
				if (!isExisted) {
					addFatalErrorMessage(dataObj,
							ResManager.loadKDString("没有特殊数据权限(", "SpecialDataPermValidator_0", "bos-mservice-operation",
									new Object[0])
									+ errorInfo
									+ ResManager.loadKDString(")。", "SpecialDataPermValidator_1",
											"bos-mservice-operation", new Object[0]));
				}
			}
		}
	}

	@Override
	public Set<String> preparePropertys() {
		Set<String> needProps = super.preparePropertys();
		String orgKey = getValidOrgKey();
		// Adds the org field to the loaded properties only when the entity defines it, which
		// matches the property check in validate.
		if (StringUtils.isNotBlank(orgKey)) {
			MainEntityType type = this.validateContext.getBillEntityType();
			DynamicProperty dp = type.getProperty(orgKey);
			if (dp != null) {
				needProps.add(orgKey);
			}
		}
		return needProps;
	}

	private String getValidOrgKey() {
		String orgKey = null;
		MainEntityType type = this.validateContext.getBillEntityType();
		if (type != null) {
			String ctrlType = this.validateContext.getDimType();
			// Only the DIM_ORG dimension, compared ignoring case, yields an org key, and the
			// configured dimension field takes precedence over the entity's main org.
			if (StringUtil.isNotBlank(ctrlType) && ctrlType.equalsIgnoreCase("DIM_ORG")) {
				orgKey = this.validateContext.getDimFldKey();
				if (StringUtils.isBlank(orgKey)) {
					orgKey = type.getMainOrg();
				}
			}
		}

		return orgKey;
	}
}
