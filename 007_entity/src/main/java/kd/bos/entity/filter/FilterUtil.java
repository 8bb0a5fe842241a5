/*
 * Static helpers for filters: cleaning compare values, turning compare types into maps for the
 * client, and assembling QFilter lists for picking base data. The F7 builder starts from the
 * caller's filters, then adds the base data property's core filters. It next adds the QFilter from
 * a FilterBuilder run, but only when the model yields a non-empty condition on a main entity type.
 * The approved-status filter is added last, when asked for. The status and permission helpers
 * return an empty list rather than null when nothing applies, including when no PermissionService
 * is registered.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

/**
 * 过滤用的工具：有效的比较值、给前端的比较方式，以及选择基础资料时的过滤条件（可用、已审核、设计的过滤、数据权限）
 */
public class FilterUtil {

	/**
	 * No instances are made. Every member is static.
	 */
	private FilterUtil() {
	}

	/**
	 * 去掉空值及空白文本后的比较值，都转为文本
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getValidValues(List<?> values) {
		List<Object> result = new ArrayList<>();
		if (values != null) {
			for (Object value : values) {
				// Null values and values whose text is empty or whitespace are dropped. For
				// example, [null, " ", 5, "a"] gives ["5", "a"].
				if (value != null && StringUtils.isNotBlank(value.toString())) {
					result.add(value.toString());
				}
			}
		}
		// Every element is a String, so callers should ask for List<String> or List<Object>. Any
		// other T only fails later, when an element is read.
		return (List<T>) result;
	}

	/**
	 * 比较方式给前端的形式
	 */
	public static List<Map<String, Object>> getCompareTypeDtos(List<CompareType> compareTypes) {
		// A null compareTypes list throws NullPointerException.
		List<Map<String, Object>> dtos = new ArrayList<>(compareTypes.size());
		for (CompareType compareType : compareTypes) {
			Map<String, Object> dto = new HashMap<>(8);
			dto.put("id", compareType.getId());
			dto.put("name", compareType.getName());
			dto.put("needInput", compareType.isNeedInput());
			dto.put("multi", compareType.isMulti());
			dto.put("fieldCompare", compareType.isFieldCompare());
			dto.put("visible", compareType.isVisible());
			dto.put("inputCtlType", compareType.getInputCtlType());
			dtos.add(dto);
		}
		return dtos;
	}

	/**
	 * 基础资料字段选择数据的过滤：传入的条件，加上只选可用数据、字段设计的过滤条件，以及按需只选已审核数据
	 */
	public static List<QFilter> buildBaseDataF7QFilters(IBasedataField prop, IDataModel model, String appId, String entityNumber,
			List<QFilter> qFilters, String permissionItem, boolean isShowApproved) {
		// The caller's filters come first, then the property's filters, then the approved filter.
		List<QFilter> filters = new ArrayList<>();
		if (qFilters != null) {
			filters.addAll(qFilters);
		}
		if (prop instanceof BasedataProp) {
			BasedataProp basedataProp = (BasedataProp) prop;
			filters.addAll(basedataProp.buildCoreFilterByString(model));
			// With no model there is no designed condition, so only the filters from
			// buildCoreFilterByString are added.
			FilterCondition condition = model == null ? null : basedataProp.getFilterCondition(model);
			// The condition is built only when it has rows and the referenced type is a
			// MainEntityType, which the FilterBuilder constructor takes.
			if (condition != null && !condition.getFilterRow().isEmpty() && basedataProp.getComplexType() instanceof MainEntityType) {
				FilterBuilder builder = new FilterBuilder((MainEntityType) basedataProp.getComplexType(), condition, model);
				builder.buildFilter(false);
				// A null QFilter from the builder adds nothing.
				if (builder.getQFilter() != null) {
					filters.add(builder.getQFilter());
				}
			}
		}
		if (isShowApproved) {
			// A null prop passes null, and buildApprovedFilter turns that into no filter.
			QFilter approved = buildApprovedFilter(prop == null ? null : prop.getComplexType());
			if (approved != null) {
				filters.add(approved);
			}
		}
		return filters;
	}

	/**
	 * 基础资料字段自身的过滤：只选可用数据及字段设计的过滤条件
	 */
	public static List<QFilter> buildBaseDataPropertyQFilters(IDataModel model, String baseEntityId, IBasedataField prop, String appId,
			String permissionItemId) {
		// Passes no extra filters and false for isShowApproved, so the result holds only the
		// property's core filters and designed filters.
		return buildBaseDataF7QFilters(prop, model, appId, baseEntityId, null, permissionItemId, false);
	}

	/**
	 * 按实体的状态字段：只选可用（isShowUsed）、已审核（isShowApproved）的数据
	 */
	public static List<QFilter> buildDataPermissionFilter(String entityId, boolean isShowUsed, boolean isShowApproved) {
		List<QFilter> filters = new ArrayList<>();
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
		// Only base data types are checked for a forbid-status field, so for other types
		// isShowUsed adds nothing.
		if (isShowUsed && type instanceof BasedataEntityType) {
			String forbidStatus = ((BasedataEntityType) type).getForbidStatus();
			// The status field must be named and must exist on the type. Rows whose status is "0"
			// are excluded; for example, status "1" passes.
			if (StringUtils.isNotBlank(forbidStatus) && type.findProperty(forbidStatus) != null) {
				filters.add(new QFilter(forbidStatus, "!=", "0"));
			}
		}
		if (isShowApproved) {
			QFilter approved = buildApprovedFilter(type);
			if (approved != null) {
				filters.add(approved);
			}
		}
		return filters;
	}

	/**
	 * 用户对实体的数据权限
	 */
	public static List<QFilter> buildDataPermFilter(long userId, String appId, String entityNumber) {
		List<QFilter> filters = new ArrayList<>();
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		// Without a registered PermissionService the list stays empty.
		QFilter filter = permissionService == null ? null : permissionService.getDataPermission(userId, appId, entityNumber);
		if (filter != null) {
			filters.add(filter);
		}
		return filters;
	}

	/**
	 * 当前用户对实体的数据规则
	 */
	public static List<QFilter> buildSpecialDataPermFilter(ITimeService timeService, IUserService userService, String appId,
			String entityNumber) {
		List<QFilter> filters = new ArrayList<>();
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		// The user comes from the request context, not from the passed services, and a null
		// operation key is given.
		QFilter filter = permissionService == null ? null
				: permissionService.getDataRule(RequestContext.get().getCurrUserId(), appId, entityNumber, null);
		if (filter != null) {
			filters.add(filter);
		}
		return filters;
	}

	private static QFilter buildApprovedFilter(IDataEntityType type) {
		// Only a BillEntityType whose bill-status field is named and exists yields a filter,
		// status = "C". Every other case returns null.
		if (type instanceof BillEntityType) {
			String billStatus = ((BillEntityType) type).getBillStatus();
			if (StringUtils.isNotBlank(billStatus) && ((BillEntityType) type).findProperty(billStatus) != null) {
				return new QFilter(billStatus, "=", "C");
			}
		}
		return null;
	}
}
