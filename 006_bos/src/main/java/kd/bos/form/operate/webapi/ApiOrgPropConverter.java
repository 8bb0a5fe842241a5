/*
 * Resolves organization fields in web API data to organization ids. Org lookups are limited by the
 * business-organization filter for the field's org function. beginParseValue accepts a map with
 * id, number or name, or a bare number or null. It resolves a map to an id through the shared
 * primary-key cache or a single query, writes that id to the target row and copies it back into
 * the map. Each resolved positive id is then recorded in the search-PK set for the org entity
 * type. Values it cannot resolve are reported as row errors.
 */
package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;

public class ApiOrgPropConverter extends ApiBasedataPropConverter {
	@Override
	public Long getUseOrgId(RowMapper row) {
		// Always 0, so the org query below runs with use-org 0 instead of being scoped to a using
		// organization.
		return 0l;
	}

	@Override
	public int getConvertSeq() {
		return ApiPropConvertSeq.OrgProp.getValue();
	}

	@Override
	protected ApiFilter buildBaseDataFilter(BasedataItem basedataItem, List<String> searchValues) {
		ApiFilter filter = super.buildBaseDataFilter(basedataItem, searchValues);
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		// The business-org filter comes from the org function configured on this OrgProp, and a
		// null filter leaves the parent filter unchanged.
		QFilter bizOrgFilter = orgService.getBizOrgFilter(((OrgProp) this.getProp()).getOrgFunc());
		if (bizOrgFilter != null) {
			filter.getFilters().add(bizOrgFilter);
			filter.getCommonfilterDesc().add("符合业务组织过滤条件");
		}
		return filter;
	}

	@Override
	protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object srcVal) {
		try {
			// Unlike the multi-valued converter, only KDBizException is caught here, so any other
			// exception escapes to the caller.
			Object targetVal = convertWebApiValue(rowMapper, srcVal);
			if (this.getContext().isCheckImportable()) {
				((IFieldHandle) this.getProp()).setFieldValueForWebApi(this.getContext().getModel(), activeRow,
						targetVal);
			} else {
				((IFieldHandle) this.getProp()).setFieldValueForWebApi(this.getContext().getModel(), activeRow,
						targetVal, false);
			}
		} catch (KDBizException bizException) {
			this.getContext().addErrorInfo(rowMapper.getExcelRowIndex(), bizException.getMessage());
		}
	}

	@Override
	public void beginParseValue(RowMapper rowMapper, Object value) {
		Long orgId = Long.valueOf(0l);
		boolean hasError = false;
		if (value instanceof Map) {
			Map<String, Object> orgVal = (Map) value;
			// When no lookup item can be built, only an explicit id can rescue the value, and a
			// Long is used directly while other types are parsed from their string form.
			BasedataItem orgItem = this.buildBasedataItem(rowMapper, orgVal);
			// 这一段代码就是为了处理转map到转basedataitem的异常情况，怕出了新的get方法这里没对应修改
			if (orgItem == null) {
				if (orgVal.containsKey("id")) {
					Object id = orgVal.get("id");
					if (id instanceof Long) {
						orgId = (Long) id;
					} else if (id != null) {
						orgId = Long.valueOf(id.toString());
					}
				}
				// An id still equal to 0 at this point means nothing usable was supplied.
				if (Long.compare(orgId.longValue(), 0l) == 0) {
					String errMsg = ResManager.loadKDString("【%s】未传入合法值，请传入id、number或name", "ApiOrgPropConverter_0", "bos-form-core", new Object[0]);
					this.getContext().addErrorInfo(rowMapper.getExcelRowIndex(),
							String.format(errMsg, this.getPropDisplayName()));
					hasError = true;
				}
			} else {
				// item非空，先取缓存的主键，否则按搜索键查询
				if (this.getContext().getBasePKs().containsKey(orgItem)) {
					orgId = (Long) this.getContext().getBasePKs().get(orgItem);
				} else if (StringUtils.isNotBlank(orgItem.getSearchValue())) {
					List<String> orgNumbers = new ArrayList<>();
					orgNumbers.add(orgItem.getSearchValue());
					ApiFilter filter = this.buildBaseDataFilter(orgItem, orgNumbers);
					IBaseDataService baseDataService = (IBaseDataService) this.getContext().getModel()
							.getService(IBaseDataService.class);
					// Only id and the item's search key are selected, and the first row's id is
					// taken when several match.
					DynamicObjectCollection objColl = baseDataService.queryBaseData(orgItem.getEntityNumber(), 0l,
							filter.toQFilter(), "id," + orgItem.getSearchKey());
					if (objColl == null || objColl.isEmpty()) {
						// The message names the number or the name that was sent, using the same
						// key choice as the multi-valued converter.
						String dataType = orgVal.containsKey("importprop") ? (String) orgVal.get("importprop")
								: orgVal.containsKey("number") ? "number" : "name";
						String msg = "number".equals(dataType)
								? ResManager.loadKDString("编码“", "ApiOrgPropConverter_1", "bos-form-core", new Object[0])
										+ orgVal.get("number")
										+ "”"
								: ResManager.loadKDString("名称“", "ApiOrgPropConverter_2", "bos-form-core", new Object[0])
										+ orgVal.get("name")
										+ "”";
						String errMsg = ResManager.loadKDString("“%s” 数据不存在：%s", "ApiOrgPropConverter_3",
								"bos-form-core", new Object[0]);
						this.getContext().addErrorInfo(rowMapper.getExcelRowIndex(), String.format(errMsg,
								this.getProp().getDisplayName().toString(), msg));
						hasError = true;
					} else {
						orgId = (Long) objColl.get(0).get("id");
						this.getContext().getBasePKs().put(orgItem, orgId);
					}
				}
			}
			// The field is set even after an error, in which case orgId is still 0.
			this.setValue(rowMapper, (DynamicObject) rowMapper.getTargetObj(), orgId);
			if (orgId != null && orgId.longValue() > 0l) {
				// The resolved id is written back into the caller's map, so later readers of that
				// map see an id.
				orgVal.put("id", orgId);
			}
		} else if (!(value instanceof Number) && value != null) {
			this.getContext().addErrorInfo(rowMapper.getExcelRowIndex(),
					String.format(ResManager.loadKDString("“%s”未传入合法值，请传入id、number或name", "ApiOrgPropConverter_0",
							"bos-form-core", new Object[0]), this.getPropDisplayName()));
			hasError = true;
		} else {
			// A Number or a null value is written unchanged, and orgId stays 0, so the return
			// below skips the search-PK registration.
			this.setValue(rowMapper, (DynamicObject) rowMapper.getTargetObj(), value);
		}
		// For example, a name that matches no org, or any Number passed directly, ends here with
		// nothing added to the search PKs.
		if (hasError || orgId == 0l) {
			return;
		}
		BasedataEntityType orgType = this.getRefBDType(rowMapper);
		if (!this.getSearchPKs().containsKey(orgType)) {
			this.getSearchPKs().put(orgType, new HashSet<Object>());
		}
		this.getSearchPKs().get(orgType).add(orgId);
	}

	protected String getPropDisplayName() {
		LocaleString display = this.getProp().getDisplayName();
		// Falls back to the property's internal name when the display name is null or blank, so
		// error messages always name the field.
		return (display == null || StringUtils.isBlank(display.toString())) ? this.getProp().getName()
				: display.toString();
	}

}
