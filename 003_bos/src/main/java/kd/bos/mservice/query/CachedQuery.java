/*
 * Runs entity queries and serves their results in two ways. beginQuery streams an ORM data set
 * into a CachedDataSet and returns only its row count and cache id. getAlgoMetadata, getRawData,
 * getRawDataJson and release then reach that cache by id through doAlgoAction, to read a page of
 * rows, mask fields the user's field control rules hide per organization, or delete the cache.
 * beginDetailQuery instead loads whole bills and turns each into a map of header values plus lists
 * of entry row maps, with parseField converting each value by its property type. Flex values are
 * stored as JSON text and resolved against referenced entities by getFlexValue and
 * getFlexKeyValue.
 */
package kd.bos.mservice.query;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.cache.CachedDataSetBuilder;
import kd.bos.algo.dataset.cache.DataSetCacheMeta;
import kd.bos.algo.dataset.cache.DataSetCacheSpi;
import kd.bos.algo.dataset.cache.DataSetCacheSpiFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class CachedQuery {

	public static final String NUMBER = "number";
	/**
	 * Written into a getRawData cell in place of a field that the row's organization forbids the
	 * current user to read.
	 */
	private static final String MASK_STRING = "***";

	/**
	 * Algorithm key handed to ORM.queryDataSet by beginQuery.
	 */
	private static final String ALGO_KEY = "kd.bos.CachedQuery";

	private CachedQuery() {
	}

	/**
	 * Flex property lists keyed by flex type id, filled lazily by parseField. beginDetailQuery
	 * clears it at the start of every call, so a list is reused only until the next detail query
	 * starts.
	 */
	private static Map<Integer, List<FlexProperty>> flexProMap = Collections
			.synchronizedMap(new HashMap<Integer, List<FlexProperty>>());

	/**
	 * 基础资料内大数据量或关系比较复杂的查询需求，没有换取返回高质量结果
	 *
	 * @param entityId
	 *            表唯一id
	 * @param selectFields
	 *            选取的字段
	 * @param filters
	 *            搜索条件
	 * @param orderBys
	 *            排序规则
	 * @param pageSize
	 *            每页容量
	 */
	public static kd.bos.query.QueryResult beginQuery(String entityId, String selectFields, QFilter[] filters,
			String orderBys, int pageSize) {

		// Declared outside the try so the finally block can close the source data set even when
		// caching throws.
		DataSet ds = null;

		kd.bos.query.QueryResult ret = new kd.bos.query.QueryResult();

		try {
			// 通过架子获取查询的数据
			ORM orm = ORM.create();
			EntityType et = EntityMetadataCache.getDataEntityType(entityId);
			String entityName = et.getName();
			orm.setDataEntityType(entityName, et);
			ds = orm.queryDataSet(ALGO_KEY, entityName, selectFields, filters, orderBys, -1,
					WithEntityEntryDistinctable.get());

			// Copies every row of the source set into a cache built with a default CacheHint. The
			// cache outlives the data set closed below and is later reached only through its cache
			// id.
			CacheHint cacheHint = new CacheHint();
			CachedDataSetBuilder cacheBuilder =
					new CachedDataSetBuilder(ds.getRowMeta(), cacheHint, CachedQuery.class.getSimpleName() + ".query.run");
			cacheBuilder.append(ds.iterator());
			CachedDataSet cds = cacheBuilder.build();

			// The caller receives just the row count and cache id. It pages through rows with
			// getRawData or getRawDataJson and frees the cache with release.
			ret.setRows(cds.getRowCount());
			ret.setCacheId(cds.getCacheId());
			ret.setSuccess(true);
		} finally {
			if (ds != null)
				ds.close();
		}

		return ret;
	}

	/**
	 * Fallback entity id for parseField when the current thread has none set; beginDetailQuery
	 * writes both this and the thread-local on each call.
	 */
	private static String billEntityId = null;

	/**
	 * Entity id of the detail query running on this thread, read by parseField when it resolves
	 * header-level multi-category fields.
	 */
	private static final ThreadLocal<String> detailEntityId = new ThreadLocal<String>();

	/**
	 * 基础资料内大数据量或关系比较复杂的查询需求（以当前基础资料做为表头，分录数据做为body）
	 *
	 * @param entityId
	 *            表唯一id
	 * @param selectFields
	 *            选取的字段, 分录的字段需要用 . 拼接带上分录字段,如 热搜会员.客户 (热搜会员为分录名字,客户为分录字段)
	 *            客户为引用字段需要处理, 返回的客户结果是:number,name
	 * @param filters
	 *            搜索条件
	 * @param orderBys
	 *            排序规则
	 */
	public static List<Object> beginDetailQuery(String entityId, String selectFields, QFilter[] filters,
			String orderBys) {

		// parseField reads the entity id of the current thread's query for header-level
		// multi-category fields, so it must be set before any row is parsed.
		billEntityId = entityId;
		detailEntityId.set(entityId);
		// Drops flex property lists cached by earlier calls before this query starts filling the
		// map again.
		flexProMap.clear();
		List<Object> resultList = new ArrayList<Object>(10);

		// Fields are split on commas only and used exactly as written, so each piece must match a
		// property or entry name as is.
		String[] splitArray = selectFields.split(",");
		// Loads full bills with the same field list, so entry fields can be read later from each
		// bill's entry collections.
		DynamicObject[] queryEntityList = BusinessDataServiceHelper.load(entityId, selectFields, filters, orderBys);
		List<String> allEntryNames = getAllEntryNames(entityId);

		List<String> headerList = new ArrayList<String>();
		Map<String, List<String>> entryMap = new HashMap<String, List<String>>();
		// A field goes into entryMap only when it has a dot and the text before the first dot
		// names an entry. Example: "entry1.customer,name,org.number", where entry1 is an entry and
		// org is not, gives entryMap entry1 -> [customer] and headerList [name, org].
		for (String selectField : splitArray) {
			if (selectField == null) {
				continue;
			}
			String name;
			if (selectField.contains(".")) {
				name = selectField.split("\\.")[0];
			} else {
				name = selectField;
			}
			// 分录字段
			if (allEntryNames.contains(name) && selectField.contains(".")) {
				String entryName = selectField.split("\\.")[0];
				// Only the second dot segment is kept as the entry property, so for "a.b.c" the
				// entry field is b.
				String entryProperty = selectField.split("\\.")[1];
				if (entryMap.containsKey(entryName)) {
					entryMap.get(entryName).add(entryProperty);
				} else {
					List<String> entryFields = new ArrayList<String>();
					entryFields.add(entryProperty);
					entryMap.put(entryName, entryFields);
				}
			} else {
				headerList.add(name);
			}
		}

		// 获取主表数据
		for (DynamicObject dynamicObject : queryEntityList) {
			// Each bill becomes one map: header values keyed by field name, plus one key per entry
			// name holding a list of row maps.
			Map<String, Object> itemResultMap = new HashMap<String, Object>();
			// 获取主表字段值
			for (String headerField : headerList) {
				// The bill type's property object decides which conversion branch parseField takes
				// for this header value.
				IDataEntityProperty property = dynamicObject.getDataEntityType().getProperties().get(headerField);

				Map<String, Object> headerMap = parseField(headerField, dynamicObject, property);

				if (!headerMap.isEmpty()) {
					itemResultMap.putAll(headerMap);
				}
			}

			// 主表的关联的所有分录字段值
			Map<String, Object> allEntryMap = new HashMap<String, Object>(16); // 此map里包含多个关联的分录,获取表体数据所有行
			// 获取所有分录的数据
			for (Map.Entry<String, List<String>> entry : entryMap.entrySet()) {
				String entryName = entry.getKey();
				// An entry whose collection is null or empty gets no key in the bill map at all.
				DynamicObjectCollection entryCollection = dynamicObject.getDynamicObjectCollection(entryName);
				// The name came from getAllEntryNames, so its property is cast to EntryProp to
				// reach the property types of the entry rows.
				EntryProp entryProp = (EntryProp) dynamicObject.getDataEntityType().getProperties().get(entryName);
				if (entryCollection != null && !entryCollection.isEmpty()) {
					List<Map<String, Object>> entryRowsList = new ArrayList<Map<String, Object>>(); //此list包含多个rowsMap,存放一个分录的多行数据
					for (DynamicObject entryRow : entryCollection) {
						List<String> entryProperties = entry.getValue();

						Map<String, Object> entryRowsMap = new HashMap<String, Object>(); // 处理获得的所有字段的值,比如 客户.number 需要转为结果之后的map

						for (String entryProperty : entryProperties) {
							// The property is looked up on the entry row type, so parseField sees
							// the entry field's own type; an ItemClassProp here takes the
							// entry-row branch.
							DynamicProperty property = entryProp.getDynamicCollectionItemPropertyType()
									.getProperty(entryProperty);
							Map<String, Object> entryRowProperty = parseField(entryProperty, entryRow, property); // 获取此行,此分录的当前字段的数据

							if (!entryRowProperty.isEmpty()) {
								entryRowsMap.putAll(entryRowProperty); // 拼接这一行所有字段值
							}
						}
						if (!entryRowsMap.isEmpty()) {
							entryRowsList.add(entryRowsMap);
						}
					}
					allEntryMap.put(entryName, entryRowsList);
				}
			}
			// Entry lists are added after the header values, so an entry name equal to a header
			// field name would replace that header value.
			itemResultMap.putAll(allEntryMap);
			resultList.add(itemResultMap);
		}

		return resultList;
	}

	/**
	 * @desc 处理字段类型，解析字段值至map，返回
	 * @param selectFiled
	 *            字段名
	 * @param dynamicObject
	 *            当前的对象体
	 * @param fieldProperty
	 *            字段类型
	 * */
	public static Map<String, Object> parseField(String selectFiled, DynamicObject dynamicObject,
			Object fieldProperty) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Every field starts as an empty string and the key is never removed, so the returned map
		// always holds the field name even when no value resolves.
		resultMap.put(selectFiled, "");

		List<DetailQueryResult> resultArrayList = new ArrayList<DetailQueryResult>();
		Object value = dynamicObject.get(selectFiled);
		// 多类别基础资料的值为空时仍需继续解析
		if (value == null && !(fieldProperty instanceof ItemClassProp)) {
			// A null value keeps the empty-string default unless the property is an ItemClassProp,
			// whose id is read from another field.
			return resultMap;
		}
		// 字段类型为文本
		if (value instanceof String) {
			// The value is tested before the property, so any String value is returned as it is,
			// whatever the property type.
			resultMap.put(selectFiled, value);
			// 字段类型为多类别基础资料
		} else if (fieldProperty instanceof ItemClassProp) {
			// Entry rows hold the type object directly. Header rows instead reload the bill by
			// primary key from this thread's query entity, read the entity name stored in the type
			// property, and load the referenced row from that entity.
			if (dynamicObject.getDynamicObjectType() instanceof EntryType) {

				// Entry rows hold the referenced type object under the property's own name; an
				// empty reference keeps the empty-string default.
				DynamicObject typeDynamicObject = dynamicObject.getDynamicObject(((ItemClassProp) fieldProperty).getName());
				if (ObjectUtils.isEmpty(typeDynamicObject)) {
					return resultMap;
				} else {
					// The name is read in the current locale and paired with the number as text in
					// the DetailQueryResult.
					OrmLocaleValue ormLocaleValue = (OrmLocaleValue) typeDynamicObject.get("name");
					String name = ormLocaleValue.getLocaleValue();
					Object number = typeDynamicObject.get("number");
					DetailQueryResult detailQueryResult = new DetailQueryResult(name, String.valueOf(number));
					resultMap.put(selectFiled, detailQueryResult);
				}
			} else {
				// The id of the referenced row is stored in the property's ref-id field, and the
				// name of the entity it belongs to is stored in the type field.
				String itemClassPropName = ((ItemClassProp) fieldProperty).getRefIdProp().getName();
				Long itemClassPropId = (Long) dynamicObject.get(itemClassPropName);

				String typePropName = ((ItemClassProp) fieldProperty).getTypePropName();
				Long rowId = (Long) dynamicObject.getPkValue();

				// Prefers this thread's entity id and falls back to the shared static one.
				String currentEntityId = detailEntityId.get() != null ? detailEntityId.get() : billEntityId;
				DynamicObject itemDynamicObject = BusinessDataServiceHelper.loadSingleFromCache(rowId, currentEntityId);
				// If the bill cannot be reloaded, the field keeps its empty-string default.
				if (ObjectUtils.isEmpty(itemDynamicObject)) {
				} else {
					String classEntityType = (String) itemDynamicObject.get(typePropName);
					// With no entity name stored in the type field, the default is kept as well.
					if (StringUtils.isNotEmpty(classEntityType)) {

						// 存的是具体实体
						DynamicObject itemClassRow = BusinessDataServiceHelper.loadSingleFromCache(itemClassPropId,
								classEntityType);

						DetailQueryResult detailQueryResult = new DetailQueryResult(
								((OrmLocaleValue) itemClassRow.get("name")).getLocaleValue(),
								String.valueOf(itemClassRow.get("number")));
						resultMap.put(selectFiled, detailQueryResult);

					}
				}
			}

			// 核算维度
		} else if (fieldProperty instanceof FlexProp) {
			int flexTypeId = ((FlexProp) fieldProperty).getFlexTypeId();
			List<FlexProperty> flexProperties;
			// Check and fill run under the map's lock, so between two clears each flex type's
			// properties are fetched from metadata at most once.
			synchronized (flexProMap) {
			if (flexProMap.containsKey(flexTypeId)) {
				flexProperties = flexProMap.get(flexTypeId);
			} else {
				flexProperties = FlexEntityMetaUtils.getFlexProperties(flexTypeId);
				flexProMap.put(flexTypeId, flexProperties);
			}
			}
			// The value is the flex data object; an empty result list leaves the empty-string
			// default in place.
			List<DetailQueryResult> results = getFlexValue(flexProperties, (DynamicObject) value);
			resultArrayList.addAll(results);
			if (ObjectUtils.isEmpty(resultArrayList)) {
			} else {
				resultMap.put(selectFiled, resultArrayList);
			}
			// 字段类型为基础资料 (引号字段)
		} else if (value != null && fieldProperty instanceof BasedataProp) {
			// Single base data references are reduced to the current-locale name and the number as
			// text.
			DetailQueryResult result = new DetailQueryResult(
					((OrmLocaleValue) ((DynamicObject) value).get("name")).getLocaleValue(),
					String.valueOf(((DynamicObject) value).get("number")));
			resultMap.put(selectFiled, result);

			// 字段类型为多选基础资料
		} else if (fieldProperty instanceof MulBasedataProp) {
			// Each element is a link row, and the referenced object is read from it through the
			// property's ref base prop name. An empty collection keeps the default.
			DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) value;
			for (DynamicObject dynamic : dynamicObjects) {
				DynamicObject item = (DynamicObject) dynamic
						.get(((MulBasedataProp) fieldProperty).getRefBaseProp());
				DetailQueryResult result = new DetailQueryResult(
						((OrmLocaleValue) item.get("name")).getLocaleValue(),
						String.valueOf(item.get("number")));
				resultArrayList.add(result);
			}
			if (ObjectUtils.isEmpty(resultArrayList)) {
			} else {
				resultMap.put(selectFiled, resultArrayList);
			}
			// 字段类型为多语言
		} else if (value != null && fieldProperty instanceof MuliLangTextProp) {
			// Multi-language text is reduced to its value in the current locale.
			resultMap.put(selectFiled, ((OrmLocaleValue) value).getLocaleValue());

			// 字段类型为数量
		} else if (fieldProperty instanceof QtyProp && value instanceof BigDecimal) {
			// toPlainString avoids exponent notation; a BigDecimal of 1E+3, for example, is
			// written as "1000".
			resultMap.put(selectFiled, ((BigDecimal) value).toPlainString());
		} else {
			// Any other value, such as numbers, ids or dates, is stored unchanged.
			resultMap.put(selectFiled, value);
		}
		return resultMap;
	}

	/**
	 * 获取辅助核算维度
	 */
	private static List<DetailQueryResult> getFlexValue(List<FlexProperty> flexProperties, DynamicObject flexData) {

		List<DetailQueryResult> resultList = new ArrayList<DetailQueryResult>();

		// The flex object's value field holds JSON text that maps flex field names to stored
		// values. Backslashes are stripped first, so {\"f1\":5} becomes {"f1":5} before parsing.
		String flexValue = (String) flexData.get("value");
		if (flexValue.contains("\\")) {
			flexValue = flexValue.replace("\\", "");
		}
		Map flexMap = JSON.parseObject(flexValue, Map.class); // 辅助属性值

		Set fkeySet = flexMap.keySet();
		// Results follow the order of flexProperties, not the JSON key order, and any flex field
		// absent from the JSON is skipped.
		for (FlexProperty flexProperty : flexProperties) {
			String flexField = flexProperty.getFlexField();
			if (fkeySet.contains(flexField)) {
				DetailQueryResult result = new DetailQueryResult();
				Object pkValue;
				// Any numeric JSON value becomes a Long id; for example, fastjson yields Integer 5
				// for a small number, which becomes 5L here. Other values are used unchanged.
				if (flexMap.get(flexField) instanceof Number) {
					pkValue = Long.parseLong(String.valueOf(flexMap.get(flexField)));
				} else {
					pkValue = flexMap.get(flexField);
				}
				// 辅助资料
				if ("2".equals(flexProperty.getValueType())) {
					DynamicObject loadSingleBosAssistantDataDetail = BusinessDataServiceHelper
							.loadSingleFromCache(pkValue, "bos_assistantdata_detail", "name,number");
					if (loadSingleBosAssistantDataDetail == null) {
						continue;
					}
					// The name is prefixed with the flex property's GL name and a colon, for
					// example "GL:ItemName".
					result.setName(flexProperty.getGLName() + ":" + ((OrmLocaleValue) loadSingleBosAssistantDataDetail
							.get("name")).getLocaleValue());
					result.setNumber(String.valueOf(loadSingleBosAssistantDataDetail.get("number")));
					resultList.add(result);
					// 基础资料
				} else if ("1".equals(flexProperty.getValueType())) {
					DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pkValue,
							flexProperty.getValueSource(), "name,number");
					if (dynamicObject == null) {
						continue;
					}
					result.setName(((OrmLocaleValue) dynamicObject.get("name")).getLocaleValue());
					result.setNumber(String.valueOf(dynamicObject.get("number")));
					resultList.add(result);
					// 手工录入
				} else if ("3".equals(flexProperty.getValueType())) {
					result.setNumber(flexProperty.getNumber());
					result.setName(flexProperty.getGLName() + ":" + pkValue);
					resultList.add(result);
				} else {
					continue;
				}
			}
		}
		return resultList;
	}

	/**
	 * 通过查询结果id获取对象结构 (主要是获取结果的条数)
	 *
	 * @param cacheId
	 *            查询结果唯一id
	 */
	public static DataSetCacheMeta getAlgoMetadata(String cacheId) {
		// Returns the looked-up meta unchanged; the paging methods use the same lookup to reach
		// the row meta and rows.
		return doAlgoAction(cacheId, (sp, meta) -> {
			return meta;
		});
	}

	/**
	 * 通过缓存Id获取原始数据
	 *
	 * @param entityId
	 *            表唯一id,用于通过实体ID 的权限和关联数据
	 * @param cacheId
	 *            查询结果唯一id
	 * @param from
	 *            开始下标
	 * @param to
	 *            结束
	 * @return 缓存id对应的数据
	 */
	public static String[][] getRawData(String entityId, String cacheId, int from, int to) {
		return doAlgoAction(cacheId, (sp, meta) -> {

			// Reads to - from rows starting at from, so from=20 and to=30 asks for 10 rows. The
			// array is sized by rows.size(), so a short last page yields fewer rows.
			List<Row> rows = sp.getList(meta, from, to - from);
			int fields = meta.getRowMeta().getFieldCount();

			// Rules are keyed by organization id and apply to the current user on this entity.
			Map<Long, FieldControlRule> rules = getFieldControlRules(entityId);

			String[][] data = new String[rows.size()][fields];

			// When the entity has a main org field, that field must be among the cached columns,
			// since each row's organization decides what is masked. Otherwise a KDException names
			// the missing field.
			String orgField = EntityMetadataCache.getDataEntityType(entityId).getMainOrg();

			if (!StringUtils.isEmpty(orgField)) {
				int orgIdx = meta.getRowMeta().getFieldIndex(orgField, false);
				if (orgIdx == -1) {

					throw new KDException(
							new ErrorCode("###",
									ResManager.loadKDString("所选字段中，必须包括组织字段  %s", "CachedQuery_0",
											"bos-mservice-form", new Object[0])),
							new Object[] { orgField });
				}
			}

			// Without a main org field nothing is masked and every cell is copied as text.
			boolean hasControlRight = !StringUtils.isEmpty(orgField);

			// Columns form the outer loop and rows the inner one. Example: with rules {100: cannot
			// read price}, a row from org 100 shows *** in its price column while a row from org
			// 200 shows the value.
			for (int j = 0; j < fields; j++) {
				String field = meta.getRowMeta().getFieldName(j);
				for (int i = 0; i < rows.size(); i++) {
					// Zero is only a placeholder; the org id is read from the row only when
					// masking applies.
					Long orgId = 0L;
					if (hasControlRight)
						orgId = rows.get(i).getLong(orgField);
					if (hasControlRight && !canReadField(rules, orgId, field))
						data[i][j] = MASK_STRING;
					else
						data[i][j] = rows.get(i).getString(j);
				}
			}
			return data;
		});
	}

	/**
	 * Reads the same page as getRawData but returns one ordered map per row keyed by column name,
	 * without field masking. It adds "<column>_data" entries for flex and multi-select base data
	 * columns.
	 */
	public static List<LinkedHashMap<String, Object>> getRawDataJson(String entityId, String cacheId, int from, int to) {
		return doAlgoAction(cacheId, (sp, meta) -> {
			List<Row> rows = sp.getList(meta, from, to - from);
			Field[] fields = meta.getRowMeta().getFields();
			List<String> fieldnames = new ArrayList<>(10);
			for (Field field : fields) {
				fieldnames.add(field.getName());
			}
			int fieldLength = fields.length;
			List<LinkedHashMap<String, Object>> data = new ArrayList<>(10);
			
			
			// 元数据属性
			MainEntityType met = MetadataServiceHelper.getDataEntityType(entityId);
			// Header properties are put into this map by name, so both entry and header fields can
			// be found by their plain field key.
			Map<String, IDataEntityProperty> metFields = met.getAllFields();
			for (IDataEntityProperty property : met.getProperties()) {
				metFields.put(property.getName(), property);
			}
			// 核算维度
			Map<Object, Map<Object, DynamicObject>> flexBills = new HashMap<>();
			
			for (int i = 0; i < rows.size(); i++) {
				LinkedHashMap<String, Object> item = new LinkedHashMap<>();
				for (int j = 0; j < fieldLength; j++) {
					Object value = rows.get(i).get(j);
					// Long cell values are written as their decimal text.
					if (value instanceof Long) {
						value = value.toString();
					}
					Field algofield = fields[j];
					String algofieldKey = algofield.getName();
					item.put(algofieldKey, value);
					// 特殊字段追加数据
					// a.先分出主表字段还是分录字段
					String entryKey = met.getPrimaryKey().getName();
					String fieldKey = algofieldKey;
					String[] keys = algofield.getName().split("\\.");
					if (keys.length > 1) {
						entryKey = keys[0];
						fieldKey = keys[1];
					}
					IDataEntityProperty fieldProperty = metFields.get(fieldKey);
					String api_FlexAssgrp = System.getProperty("api.FlexAssgrp");
					// Flex data is appended only when the system property api.FlexAssgrp is "1"
					// and the column value is a positive id.
					if (fieldProperty instanceof FlexProp && "1".equals(api_FlexAssgrp) && isPositiveId(value)) {
						// b.分出主主键还是分录主键
						String pkKey = met.getPrimaryKey().getName();
						// The bill's primary key column must be selected to find the bill;
						// otherwise a KDException names that column.
						if (!fieldnames.contains(pkKey)) {
							throw new KDException(
									new ErrorCode("###", "select parm need contains field: %s"),
									new Object[] { pkKey });
						}
						Object pkValue = rows.get(i).get(pkKey);
						
						// The entry's full primary key column, "entry.pk", must also be selected
						// so the flex value is taken from the exact entry row.
						String entrypkKey = met.getAllEntities().get(entryKey).getPrimaryKey()
								.getName();
						String entryfullpkKey = entryKey.concat(".").concat(entrypkKey);
						if (!fieldnames.contains(entryfullpkKey)) {
							throw new KDException(new ErrorCode("###", "select parm need contains field: %s"),
									new Object[] { entryfullpkKey });
						}
						Object entrypkValue = rows.get(i).get(entryfullpkKey);

						if (!flexBills.containsKey(pkValue)) {
							// Loads the bill with only the flex field and indexes its entry rows
							// by primary key for later cells of the same bill.
							DynamicObject billData = BusinessDataServiceHelper.loadSingle(pkValue, entityId, fieldKey);
							DynamicObjectCollection entryFlexRows = (DynamicObjectCollection) billData.get(entryKey);
							Map<Object, DynamicObject> rowItems = new HashMap<>();
							for (DynamicObject entryFlexRow : entryFlexRows) {
								rowItems.put(entryFlexRow.getPkValue(), entryFlexRow);
							}
							flexBills.put(pkValue, rowItems);
						}
						// c.取当前行的数据
						DynamicObject currentFlexRow = flexBills.get(pkValue).get(entrypkValue);
						// When that row carries flex data, the flex type's properties resolve it
						// into a map keyed by flex property name, stored under "<column>_data".
						if (currentFlexRow.get(fieldKey) != null) {
							// 组装核算维度
							int flexTypeId = ((FlexProp) fieldProperty).getFlexTypeId();
							List<FlexProperty> flexProperties = FlexEntityMetaUtils
									.getFlexProperties(flexTypeId);
							Map<String, Object> append_data = getFlexKeyValue(flexProperties,
									(DynamicObject) currentFlexRow.get(fieldKey));
							item.put(fields[j].getName().concat("_data"), append_data);
						}

					} else if (fieldProperty instanceof MulBasedataProp && isPositiveId(value)) {
						// b.分出主主键还是分录主键
						String pkKey = met.getPrimaryKey().getName();
						if (!fieldnames.contains(pkKey)) {
							throw new KDException(
									new ErrorCode("###", "select parm need contains field: %s"),
									new Object[] { pkKey });
						}
						Object pkValue = rows.get(i).get(pkKey);
						DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pkValue,
								entityId, fieldKey);

						// Header fields take the collection from the bill itself. Entry fields use
						// the entry row whose primary key equals the row's entry key column.
						// Sub-entry fields get no _data entry.
						if (fieldProperty.getParent() instanceof MainEntityType) {
							appendMulBasedata(fieldProperty, item, dynamicObject, algofield);
						} else if (fieldProperty.getParent() instanceof EntryType
								&& !(fieldProperty.getParent() instanceof SubEntryType)) {
							// 分录的一般EntryType ,在EntryType的子分录SubEntryType
							String entrypkKey = met.getAllEntities().get(entryKey).getPrimaryKey()
									.getName();
							String entryfullpkKey = entryKey.concat(".").concat(entrypkKey);
							if (!fieldnames.contains(entryfullpkKey)) {
								throw new KDException(
										new ErrorCode("###", "select parm need contains field: %s"),
										new Object[] { entryfullpkKey });
							}
							Object entrypkValue = rows.get(i).get(entryfullpkKey);
							DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
							for (DynamicObject object : dynamicObjectCollection) {
								if (object.getPkValue().equals(entrypkValue)) {
									appendMulBasedata(fieldProperty, item, object, algofield);
								}
							}
						}

					}
				}
				data.add(item);
			}
			return data;
		});
	}

	/** Whether the cell holds a positive id; an empty cell or other text holds none. */
	private static boolean isPositiveId(Object value) {
		try {
			// String.valueOf(null) gives "null", which fails to parse, so a null cell counts as no
			// id; 42 or "42" give true, and 0 or "-1" give false.
			return Long.parseLong(String.valueOf(value)) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void appendMulBasedata(IDataEntityProperty fieldProperty,
			LinkedHashMap<String, Object> targetItem, DynamicObject sourceObject, Field algoField) {
		// Builds one {name, number} map per selected item, read from the link row's fbasedataid
		// object, and stores the list under "<column>_data"; an empty collection stores an empty
		// list.
		List<Object> objs = new ArrayList<Object>();
		DynamicObjectCollection items = (DynamicObjectCollection) sourceObject.get(fieldProperty.getName());
		for (DynamicObject iteme : items) {
			Map<String, Object> temp = new HashMap<String, Object>();
			objs.add(temp);
			DynamicObject fbasedataid = (DynamicObject) iteme.get("fbasedataid");
			temp.put("name", fbasedataid.get("name").toString());
			temp.put(CachedQuery.NUMBER, fbasedataid.get(CachedQuery.NUMBER));
		}
		targetItem.put(algoField.getName().concat("_data"), objs);
	}

	private static Map<String, Object> getFlexKeyValue(List<FlexProperty> flexProperties, DynamicObject flexData) {

		// Uses the same JSON parsing as getFlexValue but returns a map keyed by flex property
		// name. Each entry holds a number and a name for the JSON output, and a later property
		// with the same name replaces an earlier one.
		Map<String, Object> resultList = new HashMap<String, Object>();

		String flexValue = (String) flexData.get("value");
		if (flexValue.contains("\\")) {
			flexValue = flexValue.replace("\\", "");
		}
		Map flexMap = JSON.parseObject(flexValue, Map.class); // 辅助属性值

		Set fkeySet = flexMap.keySet();
		for (FlexProperty flexProperty : flexProperties) {
			String flexField = flexProperty.getFlexField();
			if (fkeySet.contains(flexField)) {
				Map<String, Object> temp = new HashMap<String, Object>();
				Object pkValue;
				// Only Long JSON values are re-parsed here; Integer and other values pass through
				// unchanged.
				if (flexMap.get(flexField) instanceof Long) {
					pkValue = Long.parseLong(String.valueOf(flexMap.get(flexField)));
				} else {
					pkValue = flexMap.get(flexField);
				}
				// 辅助资料
				if ("2".equals(flexProperty.getValueType())) {
					DynamicObject loadSingleBosAssistantDataDetail = BusinessDataServiceHelper
							.loadSingleFromCache(pkValue, "bos_assistantdata_detail", "name,number");
					temp.put(CachedQuery.NUMBER, String.valueOf(loadSingleBosAssistantDataDetail.get(CachedQuery.NUMBER)));
					temp.put("name", flexProperty.getGLName() + ":" + ((OrmLocaleValue) loadSingleBosAssistantDataDetail
							.get("name")).getLocaleValue());
					resultList.put(flexProperty.getName().toString(), temp);
					// 基础资料
				} else if ("1".equals(flexProperty.getValueType())) {
					DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(pkValue,
							flexProperty.getValueSource(), "name,number");
					if (dynamicObject == null) {
						continue;
					}
					temp.put(CachedQuery.NUMBER, String.valueOf(dynamicObject.get(CachedQuery.NUMBER)));
					temp.put("name", ((OrmLocaleValue) dynamicObject.get("name")).getLocaleValue());
					resultList.put(flexProperty.getName().toString(), temp);

					// 手工录入
				} else if ("3".equals(flexProperty.getValueType())) {
					temp.put(CachedQuery.NUMBER, flexProperty.getNumber());
					temp.put("name", flexProperty.getGLName() + ":" + pkValue);
					resultList.put(flexProperty.getName().toString(), temp);
				} else {
					continue;
				}
			}
		}
		return resultList;
	}

	private static Map<Long, FieldControlRule> getFieldControlRules(String entityId) {

		// The request context holds the user id as text, which is parsed to a Long for the
		// permission service.
		Long userId = Long.parseLong(RequestContext.get().getUserId());

		PermissionService permissionService = ServiceFactory
				.getService(PermissionService.class);
		return permissionService.getAllFieldControlRule(userId, entityId);
	}

	private static boolean canReadField(Map<Long, FieldControlRule> rules, Long orgId, String field) {

		// A field is readable unless the row's organization has a rule whose unreadable set names
		// it. No rules, no rule for that organization, or a null set all allow reading.
		if (rules == null || !rules.containsKey(orgId))
			return true;

		Set<String> canNotReadFields = rules.get(orgId).getCanNotReadFields();
		if (canNotReadFields == null)
			return true;

		return !canNotReadFields.contains(field);
	}

	private static <T> T doAlgoAction(String cacheId, AlgoAction<T> action) {

		// Every cache read and the release go through this lookup: the cache meta is fetched by id
		// from the data set cache SPI, and both are handed to the action.
		DataSetCacheSpi sp = DataSetCacheSpiFactory.getSpi();
		DataSetCacheMeta meta = sp.getMeta(cacheId);

		return action.execute(sp, meta);
	}

	public static void release(String cacheId) {

		// Deletes the cached data set stored under this id by beginQuery.
		doAlgoAction(cacheId, (sp, meta) -> {
			sp.delete(meta);
			return null;
		});
	}

	/**
	 * Collects the keys of every entity of the type that is an EntryType; beginDetailQuery uses
	 * them to tell entry fields from header fields.
	 */
	private static List<String> getAllEntryNames(String entityId) {
		List<String> fieldList = new ArrayList<>();

		Map<String, EntityType> allEntities = EntityMetadataCache.getDataEntityType(entityId).getAllEntities();
		for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
			String fieldName = entry.getKey();
			EntityType entityType = entry.getValue();
			if (entityType instanceof EntryType) {
				fieldList.add(fieldName);
			}
		}
		return fieldList;
	}

	/**
	 * Callback that doAlgoAction runs with the SPI and the meta found for one cache id.
	 */
	interface AlgoAction<T> {
		public T execute(DataSetCacheSpi spi, DataSetCacheMeta meta);
	}

}
