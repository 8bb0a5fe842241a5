package kd.bos.mservice.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.cache.DataSetCacheMeta;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.flex.FlexService;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.field.ORMUtil;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.InteTimeZone;
import kd.bos.service.webapi.query.g.FilterVisitor;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class QueryServiceImpl implements QueryService {

	private static final String BOS_MSERVICE_FORM = "bos-mservice-form";

	private static Log log = LogFactory.getLog(QueryServiceImpl.class);

	public String startQuery(String entityNumber, String selectFields, List<String> filters, String orderBys,
			int pageSize) {

		// Each filter string is parsed into its own QFilter.
		List<QFilter> lstfilter = filters.stream().map(str -> QFilter.of(str)).collect(Collectors.toList());

		int len = lstfilter.size();
		QFilter[] qfilters = new QFilter[len];

		qfilters = lstfilter.toArray(qfilters);

		// The cached query returns an id. Later segment and field-name calls use this id, and
		// release frees it.
		kd.bos.query.QueryResult result = CachedQuery.beginQuery(entityNumber, selectFields, qfilters, orderBys, pageSize);

		return result.getCacheId();
	}

	@Override
	public QueryResult startWebApiQueryByParams(String entityId, String selectFields, String qFilterExpress,
			String orderBys, int pageSize, List<Object> params, boolean expressNullFlag) throws KDException {
		Object[] array = null;
		// When expressNullFlag is set, the expression is parsed without parameters.
		if (!expressNullFlag) {
			array = params.toArray(new Object[params.size()]);
		}

		QFilter[] qfilters = new QFilter[] { QFilter.of(qFilterExpress, array) };

		return dealQuery(entityId, selectFields, qfilters, orderBys, pageSize);
	}

	public QueryResult startWebApiQuery(String entityId, String selectFields, String filters, String orderBys,
			int pageSize) {

		QFilter[] qfilters = null;

		MainEntityType met = MetadataServiceHelper.getDataEntityType(entityId);

		if (!StringUtils.isEmpty(filters)) {
			String exp = filters.trim();
			log.info("FilterVisitor in exp:".concat(exp));
			QFilter flt = parseFilter(met, exp);
			log.info("FilterVisitor out flt:".concat(flt.toString()));

			qfilters = new QFilter[] { flt };
		}

		return dealQuery(entityId, selectFields, qfilters, orderBys, pageSize);
	}

	private static QFilter parseFilter(MainEntityType met, String exp) {
		// The parser reads the entity type from this thread-local, so it must be set before
		// parsing.
		FilterVisitor.mainEntityType.set(met);
		try {
			return FilterVisitor.Parse(exp);
		} finally {
			FilterVisitor.mainEntityType.remove();
		}
	}

	private QueryResult dealQuery(String entityId, String selectFields, QFilter[] qfilters, String orderBys,
			int pageSize) {
		// The select list must be non-empty and must not contain "*".
		if (StringUtils.isEmpty(selectFields) || StringUtils.contains(selectFields, "*"))
			throw new KDException(new ErrorCode("select statement error", ResManager.loadKDString("select子句不能为空，或者含有*通配符",
					"QueryServiceImpl_0", BOS_MSERVICE_FORM, new Object[0])), new Object[0]);

		QueryResult ret = null;

		kd.bos.query.QueryResult result = CachedQuery.beginQuery(entityId, selectFields, qfilters, orderBys, pageSize);

		ret = new QueryResult();
		ret.setCacheId(result.getCacheId());
		ret.setMessage(result.getMessage());
		ret.setSuccess(result.getSuccess());
		ret.setRows(result.getRows());

		return ret;
	}

	// web api detail
	@Override
	public Object startWebApiDetailQuery(String entityId, String selectFields, String filters, String orderBys) {
		QFilter[] qfilters = null;

		if (!StringUtils.isEmpty(filters)) {
			qfilters = new QFilter[] { parseFilter(MetadataServiceHelper.getDataEntityType(entityId), filters.trim()) };
		}

		if (StringUtils.isEmpty(selectFields) || StringUtils.contains(selectFields, "*"))
			throw new KDException(new ErrorCode("select statement error", ResManager.loadKDString("select子句不能为空，或者含有*通配符",
					"QueryServiceImpl_0", BOS_MSERVICE_FORM, new Object[0])), new Object[0]);

		return CachedQuery.beginDetailQuery(entityId, selectFields, qfilters, orderBys);
	}

	public String getQuerySegment(String entityId, String cacheId, int from, int to) {
		String[][] rows = CachedQuery.getRawData(entityId, cacheId, from, to);

		return SerializationUtils.toJsonString(rows);
	}

	@Override
	public String getQuerySegmentJson(String entityId, String cacheId, int from, int to) {
		List<LinkedHashMap<String, Object>> data = CachedQuery.getRawDataJson(entityId, cacheId, from, to);
		return SerializationUtils.toJsonString(data);
	}

	private String[] toJsonString(RowMeta rowMeta, Row row) {

		String[] values = new String[rowMeta.getFields().length];
		for (int i = 0; i < values.length; i++) {
			Object v = row.get(i);
			if (v == null)
				values[i] = null;
			else
				values[i] = v.toString();
		}

		return values;
	}

	@Override
	public void release(String cacheId) {
		CachedQuery.release(cacheId);
	}

	@Override
	public String[] getFieldNamesOnDetailQuery(String entityId, String select) {
		IDataEntityType et = EntityMetadataCache.getDataEntityType(entityId);

		// Fields are split on commas and matched in lower case. Any lookup failure is reported as
		// a missing field on this entity.
		String[] split = select.split(",");

		String[] ret = new String[split.length];

		for (int i = 0; i < split.length; i++) {
			String v = split[i];
			String name = v.toLowerCase();
			try {
				DynamicProperty dp = getProp((EntityType)et, name);
				String dispName = "";
				if (dp.getDisplayName() != null)
					dispName = dp.getDisplayName().getLocaleValue();
				String type = "";
				if (dp instanceof BasedataProp)
					type = ((BasedataProp) dp).getRefIdProp().getPropertyType().getSimpleName();
				else
					type = dp.getPropertyType().getSimpleName();

				ret[i] = String.format(JSONFMT, new Object[] { name, dispName, type });
			} catch (Exception ex) {
				throw new KDException(new ErrorCode("###",
						String.format(ResManager.loadKDString("实体%s不存在字段%s", "QueryServiceImpl_1", BOS_MSERVICE_FORM, new Object[0]), new Object[] { et.getName(), name })),
						new Object[] { ex });
			}
		}

		return ret;
	}

	@Override
	public String[] getFieldNames(String entityId, String cacheId) {
		DataSetCacheMeta meta = CachedQuery.getAlgoMetadata(cacheId);
		IDataEntityType et = EntityMetadataCache.getDataEntityType(entityId);

		Field[] flds = meta.getRowMeta().getFields();

		String[] ret = new String[flds.length];

		for (int i = 0; i < ret.length; i++) {
			String name = flds[i].getName().toLowerCase();

			try {
				DynamicProperty dp = getProp((EntityType)et, name);

				String dispName = "";
				if (dp.getDisplayName() != null)
					dispName = dp.getDisplayName().getLocaleValue();
				String type = "";
				if (dp instanceof BasedataProp)
					type = ((BasedataProp) dp).getRefIdProp().getPropertyType().getSimpleName();
				else
					type = dp.getPropertyType().getSimpleName();

				ret[i]=String.format(JSONFMT, new Object[]{name,dispName,type});
			} catch (Exception ex) {
				throw new KDException(new ErrorCode("###",
						String.format(ResManager.loadKDString("实体%s不存在字段%s", "QueryServiceImpl_1", BOS_MSERVICE_FORM, new Object[0]), new Object[] { et.getName(), name })),
						new Object[] { ex });
			}
		}

		return ret;
	}

	private static final String JSONFMT = "{\"name\":\"%s\",\"caption\":\"%s\",\"type\":\"%s\"}";

	private DynamicProperty getProp(EntityType et, String name) {
		int dotCount = getStringDot(name);

		int pos = name.indexOf(".");
		// A name without a dot, or one that starts with a dot, is looked up directly on this
		// entity.
		if (pos <= 0) {
			return (DynamicProperty) et.findProperty(name);
		} else {
			IDataEntityProperty p;

			String propName = "";
			String parentPropName = "";

			propName = name.substring(pos + 1);
			parentPropName = name.substring(0, pos);

			p = et.findProperty(parentPropName);
			if (p instanceof BasedataProp) {
				// Through base data a name may have at most two dots, for example a.b.c; three or
				// more is rejected.
				if (dotCount > 2)
					throw new KDException(String.format(ResManager.loadKDString("属性名%s超过三级", "QueryServiceImpl_2", BOS_MSERVICE_FORM, new Object[0]), new Object[] { name }));
				EntityType et2 = (EntityType) ((BasedataProp) p).getDynamicComplexPropertyType();
				return getProp(et2, propName);
			} else if (p instanceof EntryProp) {
				// For an entry, the full dotted name is tried on this entity first, and only then
				// is the entry's row type searched for the rest of the name.
				p = et.findProperty(name);
				if (p == null) {
					EntityType et3 = (EntityType) ((EntryProp) et.findProperty(parentPropName))
							.getDynamicCollectionItemPropertyType();
					return getProp(et3, propName);
				} else
					return (DynamicProperty) p;
			} else {
				throw new KDException(new ErrorCode("###",
						ResManager.loadKDString("不支持的属性类型%s", "QueryServiceImpl_3", BOS_MSERVICE_FORM, new Object[0])),
						new Object[] { p.getClass().getName() });
			}
		}
	}

	private int getStringDot(String prop) {
		// Counts the dots in the name, for example "a.b.c" gives 2.
		String destStr = prop.replaceAll("\\.", "");

		return prop.length() - destStr.length();
	}

	@Override
	public String getExportData(String exportId, String entityNumber, String selectFields, int pageIndex,
			int pagesize) {

		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);

		String appId = mainEntityType.getAppId();
		log.error(String.format("exportbytemplate--get--appid=%s----exportId=%s----", appId, exportId));
		Map<String, Object> parameters = (Map<String, Object>) AppCache.get(appId).get(exportId, Map.class);

		QFilter filter = null;
		QFilter[] filters = null;

		// 按分页截取主键范围
		List<Object> allPkIds = (List<Object>) parameters.get("PKIDs");
		boolean hasNextPage = false;
		int start = pageIndex * pagesize;
		// Page bounds are computed from a zero-based page index. For example, pageIndex 2 with
		// pagesize 50 selects primary keys at positions 100 up to but not including 150. A very
		// large product can overflow int and come out negative, which the start >= 0 check then
		// rejects.
		int end = (pageIndex + 1) * pagesize;
		if (allPkIds != null && !allPkIds.isEmpty() && start >= 0 && start < allPkIds.size()) {
			// The last page is clipped to the list length, and hasNextPage stays true only while
			// keys remain past this page. With 120 keys and pagesize 50, page 2 covers keys 100 to
			// 120 and reports no next page.
			end = Math.min(end, allPkIds.size());
			hasNextPage = end < allPkIds.size();
			filter = new QFilter((String) parameters.get("PKNAME"), "in", allPkIds.subList(start, end));
		}

		// 无可用主键时使用空的in条件
		if (filter == null) {
			filter = new QFilter((String) parameters.get("PKNAME"), "in", new Object[0]);
		}

		filters = new QFilter[] { filter };
		if (StringUtils.isBlank(selectFields)) {
			selectFields = "*";
		} else {
			// 补充未选择的精度控制字段
			Set<String> appendControlProps = new HashSet<>();
			List<String> fieldKeyArr = Arrays.asList(selectFields.split(","));
			Map<String, IDataEntityProperty> allfields = mainEntityType.getAllFields();
			for (String fieldKey : fieldKeyArr) {
				IDataEntityProperty prop = allfields.get(fieldKey);
				if (prop instanceof DecimalProp) {
					String controlPropName = ((DecimalProp) prop).getControlPropName();
					// Only fields from the original selection are checked, so a control field that
					// is itself a decimal with its own control field is not followed further.
					if (StringUtils.isNotBlank(controlPropName) && !fieldKeyArr.contains(controlPropName))
						if (appendControlProps.add(controlPropName)) {
							selectFields += "," + controlPropName;
						}
				}
			}
			// select the mainorg field
			String mainOrgKey = mainEntityType.getMainOrg();
			if (StringUtils.isNotBlank(mainOrgKey) && !fieldKeyArr.contains(mainOrgKey)) {
				selectFields = mainOrgKey + "," + selectFields;
			}
		}
		String orderBys = (String) parameters.get("orderBys");
		String pageId = (String) parameters.get("pageId");
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view instanceof ListView) {
			ListViewPluginProxy proxy = ((ListViewPluginProxy) view.getService(FormViewPluginProxy.class));
			// List plugins may rewrite the selection, the order and the filters before loading.
			// Their results replace the local values, so the paging filter built above can be
			// changed or dropped here.
			BeforeQueryOfExportEvent e = new BeforeQueryOfExportEvent(view, selectFields, orderBys, filters);
			proxy.fireBeforeQueryOfExport(e);

			selectFields = e.getSelectFields();
			orderBys = e.getOrderBys();
			filters = e.getFilters();
		}

		// A plugin may blank the selection. "*" is then used so the load still has a field list.
		selectFields = StringUtils.isBlank(selectFields) ? "*" : selectFields;
		DynamicObject[] arr = BusinessDataServiceHelper.load(entityNumber, selectFields, filters, orderBys);
		// 分批处理queryvalues的值
		List<DynamicObject> allListValue = new LinkedList<>();
		if (view instanceof ListView) {
			ListViewPluginProxy proxy = ((ListViewPluginProxy) view.getService(FormViewPluginProxy.class));
			// After-query events are raised in batches of 1000 objects. For example, 2500 loaded
			// bills give batches of 1000, 1000 and 500.
			int fromIndex = 0, toIndex = 0, batchsize = 1000;
			while (fromIndex < arr.length) {
				toIndex = fromIndex + batchsize < arr.length ? fromIndex + batchsize : arr.length;
				DynamicObject[] subArray = Arrays.copyOfRange(arr, fromIndex, toIndex);
				fromIndex = toIndex;
				AfterQueryOfExportEvent e = new AfterQueryOfExportEvent(view, subArray);
				proxy.fireAfterQueryOfExport(e);
				// The plugin's returned objects replace the loaded ones, so a plugin can add, drop
				// or swap rows.
				allListValue.addAll(Arrays.asList(e.getQueryValues()));
			}
		}
		// When the view is not a ListView, the loaded objects are kept as they are.
		arr = view instanceof ListView ? allListValue.toArray(new DynamicObject[0]) : arr;
		String json = SerializationUtils.toJsonString(arr);
		JSONArray jsonArr = JSONArray.parseArray(json);
		List<Object> pkIds = new ArrayList<>();
		if (arr.length > 0) {
			// The first object's type stands for all of them, so every row in arr is expected to
			// share one bill entity type.
			BillEntityType entityType = (BillEntityType) arr[0].getDataEntityType();
			List<DynamicObject> lstMainOrg = new ArrayList<>();
			for (DynamicObject obj : arr) {
				pkIds.add(obj.getPkValue());
				// lstMainOrg is filled in the same order as arr. handleData below matches it to
				// jsonArr by index, so the JSON array must keep the object order.
				MainOrgProp mainOrgProp = entityType.getMainOrgProperty();

				lstMainOrg.add(mainOrgProp == null ? null : (DynamicObject) mainOrgProp.getValueFast(obj));
			}

			for (int i = 0; i < jsonArr.size(); i++) {
				DynamicObject mainOrg = lstMainOrg.get(i);
				handleData(jsonArr.getJSONObject(i), entityType, mainOrg);
			}

			// formatData walks this collection and jsonArr in parallel, index by index.
			DynamicObjectCollection coll = new DynamicObjectCollection(entityType, null, Arrays.asList(arr));

			boolean isApplyMaterialPrecision = FmtInfoUtils.applyMaterialPrecision();
			/* 金额精度完善 */
			formatData(coll, entityType, jsonArr, isApplyMaterialPrecision);

		}
		Map<String, Object> retData = new HashMap<>();
		retData.put("data", jsonArr);
		retData.put("hasNextPage", hasNextPage);

		// 仅获取小于20条单据的附件
		if (allPkIds != null && allPkIds.size() < 20) {
			Set<Object> attachPkIds = AttachmentServiceHelper.filterExistAttachmentByExport(entityNumber,
					new HashSet<>(pkIds));
			pkIds.replaceAll(pk -> attachPkIds.contains(pk) ? pk : null);
			retData.put("attachPkIds", pkIds);
		}

		return SerializationUtils.toJsonString(retData);
	}

	/**
	 * 处理数据,flex,bd，配置值，日期的值
	 */
	private void handleData(JSONObject jsonObject, DynamicObjectType entityType, DynamicObject mainOrg) {
		Iterator<IDataEntityProperty> iterator = entityType.getProperties().iterator();
		while (iterator.hasNext()) {
			IDataEntityProperty prop = iterator.next();
			if (prop instanceof DateTimeProp) {
				Object obj = jsonObject.get(prop.getName());
				if (StringUtils.isNotBlank(obj)) {
					try {
						Date datetime = InteTimeZone.getSysTimeZone().parse((String) obj);
						if (prop instanceof DateProp) {
							obj = ((DateProp) prop).getDateFormat().format(datetime);
						} else {
							// Date-time values use the zone of the bill's main org. When there is
							// no main org, 0 is passed as the org id.
							InteTimeZone zone = ((DateTimeProp) prop)
									.getTimeZone(mainOrg != null ? (Long) mainOrg.getPkValue() : 0L);
							obj = zone.format(datetime);
						}
						jsonObject.put(prop.getName(), obj);
					} catch (ParseException e) {
						log.error(e);
					}
				}
			} else if (prop instanceof AdminDivisionProp) {
				Object obj = jsonObject.get(prop.getName());
				if (StringUtils.isNotBlank(obj)) {
					Object fullname = ORMUtil.getAdminDivisionFullName(obj.toString());
					jsonObject.put(prop.getName(),
							StringUtils.isNotBlank(fullname) ? fullname.toString().replace('_', '/') : null);
				}
			} else if (prop instanceof FlexProp) {
				// 弹性域字段
				handleFlexField(jsonObject, entityType, mainOrg, (FlexProp) prop);
			} else if (prop instanceof BasedataProp) {
				// 关联基础资料
				handleBaseDataField(jsonObject, entityType, mainOrg, (BasedataProp) prop);
			} else if (prop instanceof EntryProp) {
				JSONArray coll = jsonObject.getJSONArray(prop.getName());
				for (int i = 0; i < coll.size(); i++) {
					JSONObject entryDataEntity = coll.getJSONObject(i);
					handleData(entryDataEntity, ((EntryProp) prop).getDynamicCollectionItemPropertyType(), mainOrg);
				}
			}
		}
	}

	/**
	 * 当基础切换主版本时，名字显示不全 jsonobject--value -->map key-basedataprop--masterid key
	 * masterid--name key masterid--number
	 */
	@SuppressWarnings("unchecked")
	private void handleBaseDataField(JSONObject jsonObject, DynamicObjectType entityType, DynamicObject mainOrg,
			BasedataProp bdProp) {
		BasedataEntityType bdType = (BasedataEntityType) bdProp.getComplexType();
		if (bdType == null)
			return;
		if (bdType.getMasteridType() == 2) {
			MasterBasedataProp masterIdProp = (MasterBasedataProp) bdType
					.findProperty(bdType.getMasteridPropName());
			if (masterIdProp == null || masterIdProp.getComplexType() == null) {
				return;
			}
			BasedataEntityType refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
			// 获取多版本对象对应的值，map类型
			Map<String, Object> bdObj = (Map<String, Object>) jsonObject.get(bdProp.getName());
			if (bdObj == null || !bdObj.containsKey(masterIdProp.getName())) {
				return;
			}
			Map<String, Object> refMasterObj = (Map<String, Object>) bdObj.get(masterIdProp.getName());
			if (refMasterObj == null) {
				return;
			}
			if (refMasterObj.containsKey(refMasterType.getNameProperty())) {
				String nameKey = StringUtils.isBlank(bdType.getNameProperty()) ? "name" : bdType.getNameProperty();
				// 名字以重载类型的名字
				bdObj.put(nameKey, refMasterObj.get(refMasterType.getNameProperty()));
			}
			if (refMasterObj.containsKey(refMasterType.getNumberProperty())) {
				String numberKey = StringUtils.isBlank(bdType.getNumberProperty()) ? "number"
						: bdType.getNumberProperty();
				bdObj.put(numberKey, refMasterObj.get(refMasterType.getNumberProperty()));
			}
		}

	}

	/**
	 * 处理数据，弹性域的值为编码的情况 jsonobject--value -->map
	 */
	@SuppressWarnings("unchecked")
	private void handleFlexField(JSONObject jsonObject, DynamicObjectType entityType, DynamicObject mainOrg,
			FlexProp flexProp) {
		DynamicProperty refProp = entityType.getProperty(flexProp.getBasePropertyKey());
		JSONObject flexVal = jsonObject.getJSONObject(flexProp.getName());
		JSONObject refVal = jsonObject.getJSONObject(refProp.getName());
		if (flexVal == null || refVal == null) {
			return;
		}
		Map<String, Object> valueMap = (Map<String, Object>) SerializationUtils.fromJsonString(flexVal.getString("value"),
				Map.class);
		BasedataProp baseProp = (BasedataProp) refProp;
		RefEntityType bdType = (RefEntityType) baseProp.getComplexType();
		Object relateBDPk = refVal.get("id");
		String relateBDEntityNumber = bdType.getName();
		String relateBDFlexPropertyKey = bdType.getFlexProperty();

		// When the referenced base data has no flex property but is versioned, the flex definition
		// and the primary key come from its master entity instead.
		if (StringUtils.isBlank(bdType.getFlexProperty()) && bdType.getMasteridType() != 0) {
			BasedataProp masterProp = (BasedataProp) bdType.getProperty(bdType.getMasteridPropName());
			relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
			relateBDEntityNumber = masterProp.getBaseEntityId();
			Map<String, Object> refMasterVal = (Map<String, Object>) refVal.get(bdType.getMasteridPropName());
			if (refMasterVal != null)
				relateBDPk = refMasterVal.get("id");
		}

		BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache
				.getDataEntityType(baseProp.getBaseEntityId());
		List<Long> flexPropertyIds = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDPk,
				relateBDFlexPropertyKey);
		FlexEntityType flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(entityType.getName(),
				flexProp.getName(), flexProp.getFlexTypeId(), flexPropertyIds);
		Map<String, Object> flexValMap = new HashMap<>();
		for (IDataEntityProperty flexObjectProp : flexEntityType.getProperties()) {
			String name = flexObjectProp.getName();
			// Flex property names are expected to contain "__". The part after the first "__" is
			// the key into the stored value map, and names without it are skipped.
			String[] nameSplit = name.split("__");
			if (nameSplit.length > 1) {
				try {
					Object baseValue = valueMap.get(nameSplit[1]);
					if (baseValue == null) {
						continue;
					}
					if (flexObjectProp instanceof BasedataProp) {
						if (baseValue instanceof Integer) {
							// JSON parsing can yield Integer for small ids, so they are widened to
							// long before the base data is loaded from cache.
							baseValue = ((Integer) baseValue).longValue();
						}
						DynamicObject basedata = BusinessDataServiceHelper
								.loadSingleFromCache(baseValue, ((BasedataProp) flexObjectProp).getBaseEntityId());
						String flexValKey = ((BasedataProp) flexObjectProp).getDisplayName().toString();
						Map<String, Object> flexPropValMap = new HashMap<>();
						Object caption = basedata.get(((BasedataProp) flexObjectProp).getDisplayProp());
						flexPropValMap.put("name", caption == null ? "" :caption.toString());
						flexPropValMap.put("number", basedata.get(((BasedataProp) flexObjectProp).getNumberProp()));
						flexValMap.put(flexValKey, flexPropValMap);
					} else if (flexObjectProp instanceof TextProp) {
						String flexValKey = ((TextProp) flexObjectProp).getDisplayName().toString();
						flexValMap.put(flexValKey, baseValue);
					}
				} catch (Exception e) {
					log.error(e);
				}
			}
		}

		jsonObject.put(flexProp.getName(), flexValMap);

	}

	/**
	 * Replaces decimal values in jsonArr with NumberPrecision objects, or removes the value when
	 * no precision is available. Fields are grouped by the entity that holds their control field,
	 * and fields without a control field are grouped by their own entity. Each group is then
	 * applied according to where that control field sits: the bill head, an entry or a sub-entry.
	 * coll and jsonArr are walked by the same indexes at every level.
	 */
	private void formatData(DynamicObjectCollection coll, BillEntityType entityType, JSONArray jsonArr,
			boolean isApplyMaterialPrecision) {
		Map<String, List<FmtField>> fmtMapping = new HashMap<>();
		Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
		for (IDataEntityProperty prop : allFields.values()) {
			// Big integer and link-entry fields are never formatted.
			if (prop instanceof BigIntProp)
				continue;
			if (prop.getParent() instanceof LinkEntryType)
				continue;
			if (prop instanceof DecimalProp) {
				String controlPropName = ((DecimalProp) prop).getControlPropName();
				if (StringUtils.isBlank(controlPropName)) {
					addNoFmtMapping(fmtMapping, prop);
					continue;
				}
				IDataEntityProperty controlProp = allFields.get(controlPropName);
				if (controlProp == null) {
					addNoFmtMapping(fmtMapping, prop);
					continue;
				}
				// 控制字段所在实体名称
				String controlParentKey = controlProp.getParent().getName();
				List<FmtField> fmtFields = fmtMapping.get(controlParentKey);

				if (fmtFields == null) {
					fmtFields = new ArrayList<>();
					fmtMapping.put(controlParentKey, fmtFields);
				}
				FmtField fmtField = new FmtField(prop, prop.getName(), controlPropName);
				fmtFields.add(fmtField);
			}
		}

		for (Map.Entry<String, List<FmtField>> fmtmap : fmtMapping.entrySet()) {
			List<FmtField> fmtFields = fmtmap.getValue();
			if (fmtFields == null || fmtFields.isEmpty())
				continue;
			IDataEntityProperty controlProp = allFields.get(fmtFields.get(0).getControlFieldName());
			// A null control property means the group was keyed by the field's own entity through
			// addNoFmtMapping. Such a group, like a group whose control field is on the head, is
			// formatted row by row from the bill object.
			if (controlProp == null || controlProp.getParent() instanceof BillEntityType) {
				// 头字段
				int size = coll.size();
				for (int i = 0; i < size; i++) {
					DynamicObject obj = coll.get(i);
					JSONObject dataObj = jsonArr.getJSONObject(i);
					for (FmtField fmt : fmtFields) {
						IDataEntityType parentType = fmt.getFieldProp().getParent();
						if (parentType instanceof SubEntryType) {
							DynamicObjectCollection dataRows = obj
									.getDynamicObjectCollection(parentType.getParent().getName());
							JSONArray dataRowsJSON = dataObj.getJSONArray(parentType.getParent().getName());
							int entrysize = dataRows.size();
							for (int j = 0; j < entrysize; j++) {
								DynamicObject dataRow = dataRows.get(j);
								JSONObject dataRowJSON = dataRowsJSON.getJSONObject(j);
								DynamicObjectCollection subDataRows = dataRow
										.getDynamicObjectCollection(parentType.getName());
								JSONArray subDataRowsJSON = dataRowJSON.getJSONArray(parentType.getName());
								NumberFormatProvider numberFormat = new NumberFormatProvider(fmtFields, subDataRows, obj,
										0, isApplyMaterialPrecision);
								int subsize = subDataRows.size();
								for (int k = 0; k < subsize; k++) {
									DynamicObject subDataRow = subDataRows.get(k);
									NumberPrecision numberPrecision = numberFormat
											.getFormatPrecision(fmt.getFieldName(), subDataRow, obj);
									if (numberPrecision != null) {
										// Grouping is turned off so exported numbers carry no
										// thousands separators.
										numberPrecision.setGroupingUsed(false);
										subDataRowsJSON.getJSONObject(k).put(fmt.getFieldName(), numberPrecision);
									} else {
										subDataRowsJSON.getJSONObject(k).remove(fmt.getFieldName());
									}
								}
							}
						} else if (parentType instanceof EntryType) {
							DynamicObjectCollection dataRows = obj.getDynamicObjectCollection(parentType.getName());
							JSONArray dataRowsJSON = dataObj.getJSONArray(parentType.getName());
							NumberFormatProvider numberFormat = new NumberFormatProvider(fmtFields, dataRows, obj, 0,
									isApplyMaterialPrecision);
							int entrysize = dataRows.size();
							for (int j = 0; j < entrysize; j++) {
								DynamicObject dataRow = dataRows.get(j);
								JSONObject dataRowJSON = dataRowsJSON.getJSONObject(j);
								NumberPrecision numberPrecision = numberFormat.getFormatPrecision(fmt.getFieldName(),
										dataRow, obj);
								if (numberPrecision != null) {
									numberPrecision.setGroupingUsed(false);
									dataRowsJSON.getJSONObject(j).put(fmt.getFieldName(), numberPrecision);
								} else {
									dataRowsJSON.getJSONObject(j).remove(fmt.getFieldName());
								}
							}
						} else if (parentType instanceof BillEntityType) {
							NumberFormatProvider numberFormat = new NumberFormatProvider(fmtFields, coll, null, 0,
									isApplyMaterialPrecision);
							NumberPrecision numberPrecision = numberFormat.getFormatPrecision(fmt.getFieldName(), obj,
									obj);
							if (numberPrecision != null) {
								numberPrecision.setGroupingUsed(false);
								dataObj.put(fmt.getFieldName(), numberPrecision);
							} else {
								dataObj.remove(fmt.getFieldName());
							}
						}
					}
				}
				continue;
			}

			// 控制字段在子分录
			if (controlProp.getParent() instanceof SubEntryType) {
				int size = coll.size();
				for (int i = 0; i < size; i++) {
					DynamicObject obj = coll.get(i);
					JSONObject dataObj = jsonArr.getJSONObject(i);
					DynamicObjectCollection dataRows = obj
							.getDynamicObjectCollection(controlProp.getParent().getParent().getName());
					JSONArray dataRowsJSON = dataObj.getJSONArray(controlProp.getParent().getParent().getName());
					int entrysize = dataRows.size();
					for (int j = 0; j < entrysize; j++) {
						DynamicObject dataRow = dataRows.get(j);
						JSONObject dataRowJSON = dataRowsJSON.getJSONObject(j);
						DynamicObjectCollection subDataRows = dataRow
								.getDynamicObjectCollection(controlProp.getParent().getName());
						JSONArray subDataRowsJSON = dataRowJSON.getJSONArray(controlProp.getParent().getName());
						NumberFormatProvider numberFormat = new NumberFormatProvider(fmtFields, subDataRows, null, 0,
								isApplyMaterialPrecision);
						int subsize = subDataRows.size();
						for (int k = 0; k < subsize; k++) {
							DynamicObject subDataRow = subDataRows.get(k);
							for (FmtField fmt : fmtFields) {
								NumberPrecision numberPrecision = numberFormat
										.getFormatPrecision(fmt.getFieldName(), subDataRow, subDataRow);
								if (numberPrecision != null) {
									numberPrecision.setGroupingUsed(false);
									subDataRowsJSON.getJSONObject(k).put(fmt.getFieldName(), numberPrecision);
								} else {
									subDataRowsJSON.getJSONObject(k).remove(fmt.getFieldName());
								}
							}
						}
					}
				}
				continue;
			}

			// 控制字段在分录
			if (controlProp.getParent() instanceof EntryType) {
				int size = coll.size();
				for (int i = 0; i < size; i++) {
					DynamicObject obj = coll.get(i);
					JSONObject dataObj = jsonArr.getJSONObject(i);
					DynamicObjectCollection dataRows = obj.getDynamicObjectCollection(controlProp.getParent().getName());
					JSONArray dataRowsJSON = dataObj.getJSONArray(controlProp.getParent().getName());
					int entrysize = dataRows.size();
					for (int j = 0; j < entrysize; j++) {
						DynamicObject dataRow = dataRows.get(j);
						JSONObject dataRowJSON = dataRowsJSON.getJSONObject(j);
						for (FmtField fmt : fmtFields) {
							IDataEntityType parentType = fmt.getFieldProp().getParent();
							if (parentType instanceof SubEntryType) {
								DynamicObjectCollection subDataRows = dataRow
										.getDynamicObjectCollection(parentType.getName());
								JSONArray subDataRowsJSON = dataRowJSON.getJSONArray(parentType.getName());
								NumberFormatProvider numberFormat = new NumberFormatProvider(fmtFields, subDataRows,
										dataRow, 0, isApplyMaterialPrecision);
								int subsize = subDataRows.size();
								for (int k = 0; k < subsize; k++) {
									DynamicObject subDataRow = subDataRows.get(k);
									NumberPrecision numberPrecision = numberFormat
											.getFormatPrecision(fmt.getFieldName(), subDataRow, dataRow);
									if (numberPrecision != null) {
										numberPrecision.setGroupingUsed(false);
										subDataRowsJSON.getJSONObject(k).put(fmt.getFieldName(), numberPrecision);
									} else {
										subDataRowsJSON.getJSONObject(k).remove(fmt.getFieldName());
									}
								}
							} else if (parentType instanceof EntryType) {
								NumberFormatProvider numberFormat = new NumberFormatProvider(fmtFields, dataRows, null,
										0, isApplyMaterialPrecision);
								NumberPrecision numberPrecision = numberFormat.getFormatPrecision(fmt.getFieldName(),
										dataRow, dataRow);
								if (numberPrecision != null) {
									numberPrecision.setGroupingUsed(false);
									dataRowJSON.put(fmt.getFieldName(), numberPrecision);
								} else {
									dataRowJSON.remove(fmt.getFieldName());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Registers a decimal field with no usable control field under its own entity's name, with a
	 * null control name.
	 */
	private void addNoFmtMapping(Map<String, List<FmtField>> fmtMapping, IDataEntityProperty prop) {
		List<FmtField> fmtFields = fmtMapping.get(prop.getParent().getName());

		if (fmtFields == null) {
			fmtFields = new ArrayList<>();
			fmtMapping.put(prop.getParent().getName(), fmtFields);
		}

		FmtField fmtField = new FmtField(prop, prop.getName(), null);
		fmtFields.add(fmtField);
	}

	@Override
	public String getExportAttachment(String exportId, String entityNumber, int pageIndex, int pagesize) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);

		String appId = mainEntityType.getAppId();
		Map<String, Object> parameters = (Map<String, Object>) AppCache.get(appId).get(exportId, Map.class);
		List<Object> allPkIds = (List<Object>) parameters.get("PKIDs");
		// Same zero-based paging as getExportData. An out-of-range page returns an empty list.
		int start = pageIndex * pagesize;
		int end = (pageIndex + 1) * pagesize;
		List<Object> pkIds = new ArrayList<>();
		if (allPkIds != null && !allPkIds.isEmpty() && start >= 0 && start < allPkIds.size()) {
			pkIds = allPkIds.subList(start, Math.min(end, allPkIds.size()));
		}
		List<List<Map<String, Object>>> attachs = new ArrayList<>(10);
		for (Object id : pkIds) {
			List<Map<String, Object>> atts = AttachmentServiceHelper.getAttachmentsByExport(entityNumber, id);
			if (!atts.isEmpty()) {
				// Only the first attachment of each bill is tagged with the bill's primary key.
				atts.get(0).put("pkId", id);
			}
			attachs.add(atts);
		}
		Map<String, Object> retdata = new HashMap<>();
		retdata.put("billCount", pkIds.size());
		retdata.put("attachs", attachs);
		return SerializationUtils.toJsonString(retdata);
	}

	@Override
	public void releaseExportData(String exportId, String entityNumber) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		String appId = mainEntityType.getAppId();
		Map<String, Object> parameters = (Map<String, Object>) AppCache.get(appId).get(exportId, Map.class);
		// releaseLock counts the outstanding users of this export. The cached parameters and page
		// caches are removed only when the count reaches zero; otherwise the decremented count is
		// written back.
		int releaseLock = (int) parameters.get("releaseLock");
		if (--releaseLock <= 0) {
			AppCache.get(appId).remove(exportId);
			PageRowCacheUtils.clearPageRowcache(exportId, "tempExportControlKey");
			CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache")
					.remove(CacheKeyUtil.getAcctId() + ".pagecache" + exportId);
		} else {
			parameters.put("releaseLock", releaseLock);
			AppCache.get(appId).put(exportId, parameters);
		}
	}

	@Override
	public String getExportDataByList(String exportId, String entityNumber, boolean needDataIndex, int pageIndex,
			int pagesize) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		String appId = mainEntityType.getAppId();
		Map<String, Object> parameters = (Map<String, Object>) AppCache.get(appId).get(exportId, Map.class);
		if (!needDataIndex)
			parameters.remove("ListFieldCaptions");
		String dataStr = (String) parameters.get("Data");
		JSONArray datas = JSON.parseArray(dataStr);
		int fromIndex = pageIndex * pagesize;
		// Data is replaced by the requested page of the stored JSON array, or by an empty list
		// when the page starts past the end.
		parameters.put("Data",
				fromIndex < datas.size()
						? datas.subList(fromIndex, Math.min(datas.size(), (pageIndex + 1) * pagesize))
						: new ArrayList<>());
		return SerializationUtils.toJsonString(parameters);
	}

}
