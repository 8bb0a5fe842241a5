/*
 * Serves paged list data for one entity by setting up a list data provider and turning the rows it
 * returns into row arrays for the client. setListFields runs initListDataProvider. That method
 * works out the valid, primary-key and key fields, then either builds a ListDataProvider or
 * reconfigures one that was already supplied, applies the register-property listeners and copies
 * in the filter parameter. getData installs a query builder, reads through the provider inside
 * thread-read and BD-sync contexts (plus an archive route when a route key is set), and
 * packageData formats each row column by column under field permission rules. Flags, listeners,
 * the filter parameter and user options are read by initListDataProvider, so they must be set
 * before setListFields, and setListFields must run before any data or count call.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bdsync.BDSyncThreadContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.FormatRowData;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.CreateListOperationColumnEvent;
import kd.bos.entity.list.events.CreateListTemplateTextColumnEvent;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FieldFormatHandler;
import kd.bos.form.field.format.FieldFormatResult;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 列表模型实现 数据结构见getData方法：
 * 
 * @see #getData(int, int)
 */
public class ListModel implements IListModel {
	/**
	 * Key for the total row count, used both in the map built by packageData and in the map
	 * returned by getData.
	 */
	private static final String DATACOUNT = "datacount";
	/**
	 * Raw requested fields; initListDataProvider validates them for the provider and also passes
	 * them unvalidated when working out primary-key fields.
	 */
	private List<ListField> listFields;

	private String pageId;
	// 查找参照
	boolean isLookup = false;

	/**
	 * Its QFilters and order-by reach the provider only inside initListDataProvider, so changing
	 * it afterwards does not affect an already configured provider.
	 */
	private FilterParameter filterParameter;// 用户在列表上定义的其他过滤条件

	private EntityType entityType;
	private String entityId;

	private IListDataProvider provider;
	/**
	 * Permission rules merged per row in getFieldControlRule; when null every row gets an empty
	 * rule with nothing hidden or read-only.
	 */
	private FieldControlRules fieldCotnrolRules;
	/**
	 * Handed to each register-property listener through RegisterPropertyArgs together with
	 * selectFieldsWithNotCompare.
	 */
	private List<String> selectFields;
	private List<String> selectFieldsWithNotCompare = new ArrayList<String>();
	private ListUserOption listUserOption;
	private boolean isNeedResumFlag;
	/**
	 * When true, entity key fields become provider key fields and are added to postcols; when
	 * false the main-organisation field is added instead if it is missing.
	 */
	private boolean isNeedKeyFieldsFlag;
	/**
	 * When true, packageData skips voucher-number filling; the flag also goes to the query builder
	 * and to a ListDataProvider.
	 */
	private boolean isSelectedAllRowsFlag;
	private boolean defaultOrder = true;
	/**
	 * Passed to the provider as its maximum returned data during initListDataProvider; 100000
	 * unless changed before setListFields.
	 */
	private int maxReturnData = 100000;

	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	public void setFieldCotnrolRules(FieldControlRules fieldCotnrolRules) {
		this.fieldCotnrolRules = fieldCotnrolRules;
	}

	public IListDataProvider getProvider() {
		return provider;
	}

	/**
	 * 直接设置provider
	 * 
	 * @param provider
	 */
	public void setProvider(IListDataProvider provider) {
		// A provider set before setListFields is treated as custom: it is reconfigured and its
		// existing QFilters are cleared instead of being replaced.
		this.provider = provider;
	}

	/**
	 * 设置列表字段
	 * 
	 * @param listFields
	 */
	@Override
	public void setListFields(List<ListField> listFields) {
		this.listFields = listFields;
		// Reconfigures the provider on every call; a second call finds provider already set and
		// takes the custom-provider branch, which clears its filters.
		this.initListDataProvider();
	}

	/**
	 * 获取是否查找参照
	 * 
	 * @return
	 */
	public boolean isLookup() {
		return isLookup;
	}

	/**
	 * 设置是否查找参照
	 * 
	 * @param isLookup
	 */
	public void setLookup(boolean isLookup) {
		this.isLookup = isLookup;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityId() {
		return entityId;
	}

	/**
	 * @return 获取绑定的listPage对象的标识
	 */
	public String getPageId() {
		return pageId;
	}

	/**
	 * 将listmodel与listview进行关联
	 * 
	 * @param pageId
	 */
	@Override
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void setFilterParameter(FilterParameter parameter) {
		this.filterParameter = parameter;
	}

	public FilterParameter getFilterParameter() {
		return filterParameter;
	}

	/**
	 * When non-empty, getData wraps the provider read in an archive route mapped from this key and
	 * achiveKey.
	 */
	private String routeKey = "";

	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	private String achiveKey = "";
	private boolean isCustomListDataProvider;// 是不是自定义的ListDataProvider

	public String getAchiveKey() {
		return this.achiveKey;
	}

	public void setAchiveKey(String achiveKey) {
		this.achiveKey = achiveKey;
	}

	@Override
	public EntityType getDataEntityType() {
		// Loaded lazily from the metadata cache by entityId and kept afterwards; setDataEntityType
		// replaces the cached value.
		if (entityType == null) {
			entityType = EntityMetadataCache.getDataEntityType(getEntityId());
		}
		return entityType;
	}

	public void setDataEntityType(EntityType value) {
		entityType = value;
	}

	/**
	 * 数据组装 数据结构如下
	 * 
	 * <pre>
	 * { rowcount:resultPage.length, rows:data, datacount:dataCount, dataindex:dataIndex, postcols:returnCols }
	 * </pre>
	 * 
	 * @param start
	 * @param limit
	 */
	public Map<String, Object> getData(int start, int limit) {
		return getData(start, limit, false, false);
	}

	public void queryExportData(int start, int limit) {
		// The returned map is discarded; what export needs is the formatted row list that
		// packageData stores on the provider's query result.
		getData(start, limit, false, true);
	}

	@Override
	public Map<String, Object> getQingData(int start, int limit) {
		// Qing reads pass forQing to column descriptors and to the format context.
		return getData(start, limit, true, false);
	}

	private void fireRegisterPropertyListener() {
		// Listeners work on a clone that the provider then uses, so properties they register are
		// added to the copy rather than to the type held by this model.
		if (!registerPropertyListeners.isEmpty()) {
			EntityType cloneEntityType = null;
			try {
				cloneEntityType = (EntityType) this.getDataEntityType().clone();
			} catch (CloneNotSupportedException e) {
				throw new KDException(e, BosErrorCode.bOS, ResManager.loadKDString("实体不支持克隆", "ListModel_0", "bos-form-mvc", new Object[0]));
			}
			this.provider.setEntityType(cloneEntityType);
			for (IRegisterPropertyListener registerPropertyListener : registerPropertyListeners) {
				// A fresh args object per listener is shared by its simple and complex
				// registration calls; a QFilter returned by either call is added to the provider.
				RegisterPropertyArgs registerPropertyArgs = new RegisterPropertyArgs(cloneEntityType, selectFields, selectFieldsWithNotCompare);
				RegisterPropertyArgs registerPropertyResult1 = registerPropertyListener.registerSimpleProperty(registerPropertyArgs);
				RegisterPropertyArgs registerPropertyResult2 = registerPropertyListener.registerComplexProperty(registerPropertyArgs);
				if (registerPropertyResult1 != null && registerPropertyResult1.getQFilter() != null) {
					provider.addQFilters(registerPropertyResult1.getQFilter());
				} 
				if (registerPropertyResult2 != null && registerPropertyResult2.getQFilter() != null) {
					provider.addQFilters(registerPropertyResult2.getQFilter());
				}
			}
		}
	}

	/**
	 * The order of steps matters: the provider is created or reset first, listeners then replace
	 * its entity type with a clone, and filterParameter filters are appended last so the clearing
	 * done for a custom provider does not remove them.
	 */
	protected void initListDataProvider() {
		// 处理ListField以及过滤、排序条件
		List<ListField> validListFields = EntityTypeUtil.getAllListField(this.getDataEntityType(), listFields, isNeedKeyFieldsFlag);
		List<ListField> listFieldsWithKeyFields = new ArrayList<ListField>();
		// Raw requested fields plus any key fields; this list is used only to work out primary-key
		// fields.
		listFieldsWithKeyFields.addAll(listFields);

		List<ListField> validKeyListFields = new ArrayList<ListField>();
		if (isNeedKeyFieldsFlag) {
			validKeyListFields = EntityTypeUtil.getKeyFields(this.getDataEntityType());
			listFieldsWithKeyFields.addAll(validKeyListFields);
		} else {
			// 主业务组织字段不在列表字段中时，补充进去
			DynamicObjectType mainDynamicObjectType = this.getDataEntityType();
			// Casts the entity type to MainEntityType, so this branch needs a main entity.
			ListField mainOrgListField = EntityTypeUtil.getMainOrgListField((MainEntityType) mainDynamicObjectType);
			if (mainOrgListField != null) {
				// The contains check stops the organisation field from being added twice when it
				// was already requested.
				if (!validListFields.contains(mainOrgListField)) {
					validKeyListFields.add(mainOrgListField);
					validListFields.add(mainOrgListField);
				}
			}
		}

		List<ListField> validPkListFields = EntityTypeUtil.getValidPkFields(this.getDataEntityType(), listFieldsWithKeyFields);

		// The default provider gets its own copy of validListFields.
		if (provider == null) {
			List<ListField> queryListFields = new ArrayList<ListField>();
			queryListFields.addAll(validListFields);
			provider = new ListDataProvider(getDataEntityType(), queryListFields, validPkListFields, validKeyListFields);
		} else {
			// 自定义provider
			isCustomListDataProvider = true;
			provider.setEntityType(getDataEntityType());
			provider.setListFields(validListFields);
			provider.setPKFields(validPkListFields);
			provider.setKeyFields(validKeyListFields);

			// 如果自定义dataProvider，清空过滤
			if (provider.getQFilters() != null)
				provider.getQFilters().clear();
		}
		// Both kinds of provider receive the ordering, custom flag, user options and return cap.
		provider.setDefaultOrder(defaultOrder);
		provider.setCustomListDataProvider(isCustomListDataProvider);

		provider.setListUserOption(listUserOption);

		provider.setMaxReturnData(maxReturnData);
		
		fireRegisterPropertyListener();
		
		// Resum and select-all settings reach only a ListDataProvider; other provider types ignore
		// them.
		if (provider instanceof ListDataProvider) {
			((ListDataProvider) provider).setNeedResum(isNeedResumFlag);
			((ListDataProvider) provider).setSelectedAllRows(isSelectedAllRowsFlag);
		}

		// 设置过滤及排序条件
		if (filterParameter != null) {
			provider.getQFilters().addAll(filterParameter.getQFilters());
			provider.setOrderByExpr(filterParameter.getOrderBy());
		}
	}

	/**
	 * 数据组装
	 * 
	 * @param start
	 * @param limit
	 * @param forQing
	 *            是否为轻分析取数
	 * @param forExport
	 *            是否为导出取数
	 */
	private Map<String, Object> getData(int start, int limit, boolean forQing, boolean forExport) {

		try (TraceSpan span = Tracer.create("ListModel", "getData")) {
			if (forExport) {
				// Export reads make the provider query by SQL.
				provider.setForceSqlQuery(true);
			}

			// A new query builder is installed for every read, so the provider pages with the
			// current start and limit.
			setQueryBuilder(start, limit);

			DynamicObjectCollection data;

			// Both contexts are tagged "billlist" and are closed once the read is done, before
			// packaging starts.
			try (ThreadReadWriteContext ctx = DB.beginThreadRead("billlist");
					BDSyncThreadContext btc = BDSyncThreadContext.create("billlist")) {

				// An empty route key means a plain read; otherwise the archive route stays mapped
				// only for the duration of the read.
				if (StringUtils.isNotEmpty(getRouteKey())) {
					try (ArchiveRoute mr = ArchiveRoute.mapRoute(this.getRouteKey(), getAchiveKey())) {
						data = provider.getData(start, limit);
					}
				} else {
					data = provider.getData(start, limit);
				}
			}

			// packageData returns "data", "dataIndex" and "datacount"; these are reshaped into the
			// documented keys, e.g. 20 packaged rows give rowcount 20.
			Map<String, Object> map = packageData(data, forQing, forExport, start, limit);
			Map<String, Object> result = new HashMap<>();
			List<Object> list = (List<Object>) map.get("data");
			Map<String, Integer> dataIndex = (Map<String, Integer>) map.get("dataIndex");
			result.put("rowcount", list.size());
			result.put("rows", list);
			result.put(DATACOUNT, map.get(DATACOUNT));
			result.put("dataindex", dataIndex);
			result.put("postcols", lookupClientReturnCols((MainEntityType) getDataEntityType()));
			return result;
		}
	}

	private void setQueryBuilder(int start, int limit) {
		// Built from the current provider state plus start, limit, the custom flag, the select-all
		// flag and default ordering.
		QueryBuilder queryBuilder = QueryBuilderFactory.createQueryBuilder(provider, start, limit, isCustomListDataProvider, isSelectedAllRowsFlag, defaultOrder);
		provider.setQueryBuilder(queryBuilder);
	}

	public int getDataCount() {
		// Reads the count from the provider's last query result, so it reflects the most recent
		// read.
		return provider.getQueryResult().getDataCount();
	}

	/**
	 * 尝试获取主组织属性
	 * 
	 * @param dynamicObjectType
	 * @return
	 */
	private IDataEntityProperty getOrgProp(DynamicObjectType dynamicObjectType) {
		// Dots in the main org id are replaced with underscores to match property names in the
		// result type; returns null when there is no main org or no property matches.
		String mainOrgId = EntityTypeUtil.getMainOrgId((MainEntityType) getDataEntityType());
		if (mainOrgId != null) {
			mainOrgId = mainOrgId.replace('.', '_');
			for (IDataEntityProperty property : dynamicObjectType.getProperties()) {
				if (mainOrgId.equals(property.getName())) {
					return property;
				}
			}
		}
		return null;
	}

	/**
	 * 尝试获取字段权限，orgProp不为空时，属于组织隔离
	 * 
	 * @param dr
	 * @param orgProp
	 * @return
	 */
	private FieldControlRule getFieldControlRule(DynamicObject dr, IDataEntityProperty orgProp) {
		// All four collections start empty so that callers can add to and read them without null
		// checks, even when no rules apply.
		FieldControlRule fieldControlRule = null;
		fieldControlRule = new FieldControlRule();
		fieldControlRule.setCanNotReadRuleFields(new ArrayList<String>());
		fieldControlRule.setCanNotWriteRuleFields(new ArrayList<String>());
		fieldControlRule.setCanNotReadFields(new HashSet<String>());
		fieldControlRule.setCanNotWriteFields(new HashSet<String>());

		if (fieldCotnrolRules != null) {
			// Without an organisation property, every rule in every DTO is merged and applied to
			// all rows alike.
			if (orgProp == null) {
				for (FieldControlRuleDto listField2 : fieldCotnrolRules.getFieldControlRuleDtos()) {
					FieldControlRule temp = listField2.getFieldControlRule();
					if (temp != null) {
						fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
						fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
						fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
						fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
					}
				}
				return fieldControlRule;
			}
			// With an organisation, a DTO applies when its main org equals the row value, or, with
			// sub-orgs included, its sub-org ids as strings contain the value's string. For
			// example, a row org 100 matches a sub-org id 100 through "100". A null org value
			// leaves the rule empty.
			Object value = orgProp.getValue(dr);
			if (value != null) {
				for (FieldControlRuleDto listField2 : fieldCotnrolRules.getFieldControlRuleDtos()) {
					List<String> subOrgIdStrList = new ArrayList<>();
					if (listField2.getIncludeSubOrg()) {
						for (Object subOrgId : listField2.getSubOrgId()) {
							subOrgIdStrList.add(subOrgId.toString());
						}
					}
					if (Objects.equals(listField2.getMainOrgId(), value) || subOrgIdStrList.contains(value.toString())) {
						FieldControlRule temp = listField2.getFieldControlRule();
						if (temp != null) {
							// TODO 冲突处理
							fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
							fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
							fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
							fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
						}
					}
				}
			}
		}

		return fieldControlRule;
	}

	/**
	 * 渲染模板
	 * 
	 * @param template
	 * @param data
	 * @return
	 */
	public static String render(String template, List<Map<String, Object>> data) {
		
		// Non-greedy #{name} placeholders, so "#{a}-#{b}" yields the names a and b separately.
		String regex = "\\#\\{(.+?)\\}";
		if (StringUtils.isBlank(template))
			return "";
		// Null or empty data returns the template unchanged.
		if (data == null || data.size() == 0)
			return template;
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(template);
		while (matcher.find()) {
			String name = matcher.group(1);

			// The first map whose "key" equals the placeholder name supplies "text", and a null
			// text becomes "null". A placeholder with no match is skipped and carried into the
			// output by the next append.
			for (Map<String, Object> map : data) {
				String key = (String) map.get("key");
				if (name.equals(key)) {
					String value = map.get("text") + "";
					// quoteReplacement makes "$" and "\" in the text literal rather than group
					// references.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
					break;
				}

			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 格式转换
	 * 
	 * @param pageData
	 * @return
	 */
	private Map<String, Object> packageData(DynamicObjectCollection pageData, boolean forQing, boolean forExport, int start, int limit) {
		if (pageData == null) {
			throw new KDException(BosErrorCode.dataSource,
					ResManager.loadKDString("自定义查询数据源返回的数据集合不能为空", "ListModel_1", "bos-form-mvc", new Object[0]));
		}
		try (TraceSpan span = Tracer.create("ListModel", "packageData")) {
			Map<String, Object> data = new HashMap<>();// 存放数据
			int size = pageData.size();
			List<List<Object>> rows = new ArrayList<>(size);
			// Insertion order fixes the client column positions. With 3 columns: rk=0, columns 1
			// to 3, s=4, cprop=5.
			Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
			int colIndex = 0;
			dataIndex.put("rk", colIndex++);

			List<AbstractColumnDesc> cols = getColumnDesces(pageData.getDynamicObjectType(), forQing);

			// The current user's format settings; Long.parseLong throws if the user id is not
			// numeric.
			FormatObject format = InteServiceHelper.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));

			Map<String, Object> sysParams = new HashMap<>();
			sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());

			// 设置format信息
			for (AbstractColumnDesc desc : cols) {
				desc.setListUserOption(listUserOption);
				desc.setUserFormat(format);
				desc.setFormatParams(sysParams);
				// Dots become underscores so the index keys follow the same naming as postcols.
				dataIndex.put(desc.getFieldKey().replace('.', '_'), colIndex);
				colIndex++;
			}

			// 查询所有单据时,不必填充单据号
			if (!isSelectedAllRowsFlag) {
				VoucherNoUtil.fillVoucherNo(pageData, cols, getEntityId());
			}

			dataIndex.put("s", colIndex++);
			dataIndex.put("cprop", colIndex++);
			data.put("dataIndex", dataIndex);

			// Row numbers continue from the page offset, so a page starting at 40 numbers its
			// first row 40.
			int rowIndex = start;
			IDataEntityProperty orgProp = this.getOrgProp(pageData.getDynamicObjectType());

			Map<String, Object> styleMap = new HashMap<>();
			List<FormatRowData> formatRowDatas = new ArrayList<>();

			// Listeners receive the whole page before any formatting takes place.
			BeforePackageDataEvent repackagePageDataEvent = new BeforePackageDataEvent(this, pageData);
			for (BeforePackageDataListener beforePackageDataListener : this.beforePackageDataListeners) {
				beforePackageDataListener.beforePackageData(repackagePageDataEvent);
			}

			FieldFormatContext ctx = new FieldFormatContext(getEntityId(), cols, pageData);
			ctx.setForQing(forQing);
			ctx.setForExport(forExport);
			ctx.setPackageDataListeners(packageDataListeners);
			// Per-page size is the smaller of rows returned and limit, e.g. limit 50 with 12 rows
			// gives 12.
			if (size < limit) {
				ctx.setPerPageSize(size);
			} else {
				ctx.setPerPageSize(limit);
			}

			FieldFormatHandler handler = new FieldFormatHandler(ctx);
			handler.setEntityType(getDataEntityType());

			for (DynamicObject dr : pageData) {
				// 行
				Map<String, Object> cprop = new HashMap<>();// 存放单元格属性
				List<String> noLinkKey = new ArrayList<>();
				List<Object> row = new ArrayList<>();

				// 序号列
				row.add(rowIndex++);

				// Worked out per row because the organisation value, and so the applicable rules,
				// can differ from row to row.
				FieldControlRule fieldControlRule = this.getFieldControlRule(dr, orgProp);

				boolean isCancelRender = false;
				FormatRowData formatRowData = new FormatRowData();
				// 格式化处理
				for (AbstractColumnDesc col : cols) {
					// The row list is passed in so the handler can write this column's cell into
					// it.
					FieldFormatResult formatResult = handler.formatRow(dr, col, fieldControlRule, row);
					// A cancelled row is dropped whole; its row number was already used, so the
					// numbers of later rows skip it.
					if (formatResult.isCancelRender()) {
						isCancelRender = true;
						break;
					} else if (forExport) {
						// 导出时收集格式化结果
						formatRowData.add(formatResult.getFormatFieldData());
					}
					// Collects the column keys that should not render as links for this row.
					noLinkKey.addAll(formatResult.getNoLinkKey());
				}

				// 取消渲染的行不输出
				if (isCancelRender) {
					continue;
				}

				if (forExport) {
					formatRowDatas.add(formatRowData);
				}
				// One shared, empty style map instance is appended to every row.
				row.add(styleMap);
				if (!noLinkKey.isEmpty()) {
					cprop.put("nolink", noLinkKey);
				}
				row.add(cprop);
				rows.add(row);
			}

			data.put("data", rows);
			data.put(DATACOUNT, provider.getQueryResult().getDataCount());
			// Non-export reads store an empty list here.
			provider.getQueryResult().setFormatRowDatas(formatRowDatas);
			return data;
		}

	}

	/**
	 * Columns come from the provider's visible select fields, minus those with no descriptor,
	 * followed by the injected operation and template-text columns.
	 */
	private List<AbstractColumnDesc> getColumnDesces(DynamicObjectType dt, boolean forQing) {
		List<AbstractColumnDesc> columns = new ArrayList<>();
		String mainOrg = ((MainEntityType) getDataEntityType()).getMainOrg();
		for (ListField col : provider.getVisibleSelectFieldList()) {
			AbstractColumnDesc desc = col.getColumnDesc(dt, mainOrg, forQing);
			if (desc != null) {
				columns.add(desc);
			}
		}

		// 1.注入操作列
		CreateListOperationColumnEvent event = new CreateListOperationColumnEvent(this);
		// One event object is reused by all listeners; after each listener runs, its current
		// column, if any, is appended.
		for (Consumer<CreateListOperationColumnEvent> consumer : operationColumnListeners) {
			consumer.accept(event);
			if (event.getColumnDesc() != null)
				columns.add(event.getColumnDesc());

		}

		// 2.注入模板文本列
		CreateListTemplateTextColumnEvent evt = new CreateListTemplateTextColumnEvent(this);
		for (Consumer<CreateListTemplateTextColumnEvent> consumer : templateTextColumnListeners) {
			consumer.accept(evt);
			if (evt.getColumnDesc() != null)
				columns.add(evt.getColumnDesc());

		}

		return columns;
	}

	/**
	 * 此行数据生成的数据包所包含的返回字段，一般用于查找参照填返回参数
	 * 
	 * @return
	 */
	private List<String> lookupClientReturnCols(MainEntityType entityType) {
		List<String> list = new ArrayList<String>(10);
		// Only primary-key fields found among the visible select fields are returned, with dots
		// turned into underscores.
		List<ListField> validPkFields = EntityTypeUtil.getValidPkFields(entityType, provider.getVisibleSelectFieldList());
		for (ListField listField : validPkFields) {
			list.add(listField.getKey().replace('.', '_'));
		}

		if (isNeedKeyFieldsFlag) {
			// 需要关键字段时，一并返回关键字段
			Map<String, String> keyMap = EntityTypeUtil.getKeyFields(entityType);
			for (Map.Entry<String, String> entry : keyMap.entrySet()) {
				String key = entry.getKey();
				keyMap.put(key, entry.getValue().replace('.', '_'));
			}
			list.addAll(keyMap.values());
		}
		return list;
	}

	/**
	 * 获取查询结果
	 */
	public QueryResult getQueryResult() {
		return provider.getQueryResult();
	}

	/**
	 * 数据打包监听器
	 */
	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
		return packageDataListeners;
	}

	public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
		this.packageDataListeners = packageDataListeners;
	}

	/**
	 * Called in packageData with the raw page before any formatting.
	 */
	private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();

	public void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners) {
		this.beforePackageDataListeners = beforePackageDataListeners;
	}

	private List<Consumer<CreateListOperationColumnEvent>> operationColumnListeners = new ArrayList<>();

	public void addOperationColumnListeners(Consumer<CreateListOperationColumnEvent> listener) {
		operationColumnListeners.add(listener);
	}

	/**
	 * Read by fireRegisterPropertyListener during initListDataProvider; listeners added later have
	 * no effect until setListFields runs again.
	 */
	List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();

	public List<IRegisterPropertyListener> getRegisterPropertyListeners() {
		return this.registerPropertyListeners;
	}

	public void setRegisterPropertyListeners(List<IRegisterPropertyListener> registerPropertyListeners) {
		this.registerPropertyListeners = registerPropertyListeners;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}

	public List<String> getSelectFieldsWithNotCompare() {
		return selectFieldsWithNotCompare;
	}

	public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
		this.selectFieldsWithNotCompare = selectFieldsWithNotCompare;
	}

	public void setListUserOption(ListUserOption option) {
		this.listUserOption = option;
	}

	public boolean isNeedResum() {
		return isNeedResumFlag;
	}

	public void setNeedResum(boolean isNeedResum) {
		this.isNeedResumFlag = isNeedResum;
	}

	public boolean isNeedKeyFields() {
		return isNeedKeyFieldsFlag;
	}

	public void setNeedKeyFields(boolean isNeedKeyFields) {
		this.isNeedKeyFieldsFlag = isNeedKeyFields;
	}

	/**
	 * 列模板字段监听器
	 */
	private List<Consumer<CreateListTemplateTextColumnEvent>> templateTextColumnListeners = new ArrayList<>();

	public void addTemplateTextColumnListeners(Consumer<CreateListTemplateTextColumnEvent> listener) {
		templateTextColumnListeners.add(listener);
	}

	public int getRealCount() {
		// Start 0 and limit -1 set up a whole-set query. Unlike getData, the archive route is
		// mapped even when the route key is empty.
		setQueryBuilder(0, -1);
		try (ArchiveRoute mr = ArchiveRoute.mapRoute(this.getRouteKey(), getAchiveKey())) {
			return provider.getRealCount();
		}
	}

	public boolean isExceedMaxCount() {
		// Uses the same whole-set query builder and archive route as getRealCount.
		setQueryBuilder(0, -1);
		try (ArchiveRoute mr = ArchiveRoute.mapRoute(this.getRouteKey(), getAchiveKey())) {
			return provider.isExceedMaxCount();
		}
	}

	public int getBillDataCount() {
		// Uses the same whole-set query builder and archive route as getRealCount.
		setQueryBuilder(0, -1);
		try (ArchiveRoute mr = ArchiveRoute.mapRoute(this.getRouteKey(), getAchiveKey())) {
			return provider.getBillDataCount();
		}
	}

	public List<SummaryResult> getSummaryResults() {
		// Summaries are computed over the whole filtered set, not over the current page.
		setQueryBuilder(0, -1);
		try (ArchiveRoute mr = ArchiveRoute.mapRoute(this.getRouteKey(), getAchiveKey())) {
			return provider.getSummaryResults();
		}
	}

	public int getMaxReturnData() {
		return this.maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	/**
	 * @return 获取是否选择所有行，用于sql初始化
	 */
	public boolean isSelectedAllRows() {
		return isSelectedAllRowsFlag;
	}

	public void setSelectedAllRows(boolean isSelectedAllRows) {
		this.isSelectedAllRowsFlag = isSelectedAllRows;
	}
}
