/*
 * Reads bill type records from bos_billtype and form layout records from bos_formmeta through the
 * ORM. Methods that take an entity number first query the ids of bill types whose billformid
 * equals that number, then load them either fully with BusinessDataReader.load or in trimmed form
 * from cache, using a sub-type built from selectedFields or modifyTimeFields. Those public static
 * maps and sets are filled once in the static block and shared by every cache read, so changing
 * them changes which properties every cached load returns. The layout methods query form metadata
 * by number or id and relate records through their basedatafield value.
 */
package kd.bos.metadata.billtype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

class BillTypeReader {

	/**
	 * bos_billtype
	 */
	public static final String FORMID_BOS_BILLTYPE = "bos_billtype";
	/**
	 * bos_formmeta
	 */
	public static final String FORMID_BOS_FORMMETA = "bos_formmeta";
	/**
	 * 字段配置
	 */
	public static final String KEY_FIELD_CONTROL_ENTRY = "fieldcontrolentry";
	/**
	 * 对应的单据id
	 */
	public static final String KEY_BILL_FORMID = "billformid";
	/**
	 * 字段key
	 */
	public static final String KEY_FIELDKEY = "fieldkey";
	/**
	 * 是否必录字段
	 */
	public static final String KEY_MUST_INPUT = "mustinput";
	/**
	 * 默认值
	 */
	public static final String KEY_DEFAULT_VALUE = "defaultvalue";
	/**
	 * 布局方案
	 */
	public static final String KEY_LAYOUT = "layoutsolution";
	/**
	 * 修改时间
	 */
	public static final String KEY_MODIFYTIME = "modifytime";
	/**
	 * 可见性字段和状态映射
	 */
	public static Map<String, String> VISIBLE2STATUS = new HashMap<>();
	/**
	 * Maps lock-related field names to form statuses; its keys, like those of VISIBLE2STATUS, are
	 * copied into selectedFields once in the static block, so keys added to either map later never
	 * reach the cached sub-type.
	 */
	public static Map<String, String> LOCK2STATUS = new HashMap<>();
	/**
	 * Property names used to build the trimmed bill type sub-type for the cache reads; it is
	 * public and mutable, and every loadSub... method reads it.
	 */
	public static Set<String> selectedFields = new HashSet<>();
	/**
	 * Holds only id and modifytime, so the modify-time cache reads load nothing else.
	 */
	public static Set<String> modifyTimeFields = new HashSet<>();
	private static final String NUMBER_STR = "number";

	static {
		VISIBLE2STATUS.put("vinit", "init");
		VISIBLE2STATUS.put("vnew", "new");
		VISIBLE2STATUS.put("vedit", "edit");
		VISIBLE2STATUS.put("vview", "view");
		VISIBLE2STATUS.put("vsubmit", "submit");
		VISIBLE2STATUS.put("vaudit", "audit");
		LOCK2STATUS.put("enabled", "new");
		LOCK2STATUS.put("editenabled", "edit");
		LOCK2STATUS.put("submitenabled", "submit");
		LOCK2STATUS.put("auditenabled", "audit");
		selectedFields.add("id");
		selectedFields.add(KEY_BILL_FORMID);
		selectedFields.add(KEY_LAYOUT);
		selectedFields.add(KEY_FIELDKEY);
		selectedFields.add(KEY_MUST_INPUT);
		selectedFields.add(KEY_DEFAULT_VALUE);
		selectedFields.add(KEY_MODIFYTIME);
		// The set ends up with 17 distinct names: 7 fixed keys, the 6 visibility keys and the 4
		// lock keys.
		selectedFields.addAll(VISIBLE2STATUS.keySet());
		selectedFields.addAll(LOCK2STATUS.keySet());

		modifyTimeFields.add("id");
		modifyTimeFields.add(KEY_MODIFYTIME);
	}

	/**
	 * 查询单据类型
	 */
	public static Map<Object, DynamicObject> loadBillTypeObjects(String entityNumber) {
		// Selects bill types bound to the given entity; when none match, the method returns an
		// empty map without calling BusinessDataReader.
		QFilter numberFilter = new QFilter(KEY_BILL_FORMID, "=", entityNumber);
		QFilter[] filters = new QFilter[] { numberFilter };
		List<Object> idList = new ArrayList<>();
		// Only the id column is selected, and try-with-resources closes the DataSet even if
		// iteration throws.
		try (DataSet ds = ORM.create().queryDataSet("BillTypeReader.loadBillTypeObjects",
				FORMID_BOS_BILLTYPE, "id", filters, null, -1, WithEntityEntryDistinctable.get())) {
			ds.forEach(row -> {
				// Index 0 is the id, the only selected column.
				idList.add(row.get(0));
			});
		}
		if (idList.isEmpty()) {
			return new HashMap<>();
		}
		Object[] pks = idList.toArray();

		MainEntityType dType = EntityMetadataCache.getDataEntityType(FORMID_BOS_BILLTYPE);
		DynamicObject[] billTypeObjs = BusinessDataReader.load(pks, dType, true);
		if (billTypeObjs == null || billTypeObjs.length == 0) {
			return new HashMap<>(0);
		}
		// Keyed by each object's primary key, so callers can look up a bill type by id; an empty
		// or null load gives an empty map, never null.
		HashMap<Object, DynamicObject> map = new HashMap<>(billTypeObjs.length);
		for (DynamicObject billTypeObj : billTypeObjs) {
			map.put(billTypeObj.getPkValue(), billTypeObj);
		}
		return map;
	}

	/**
	 * 查询单据类型
	 */
	public static Map<Object, DynamicObject> loadSubBillTypeObjectsFromCache(String entityNumber) {
		QFilter numberFilter = new QFilter(KEY_BILL_FORMID, "=", entityNumber);
		QFilter[] filters = new QFilter[] { numberFilter };
		List<Object> idList = new ArrayList<>();
		try (DataSet ds = ORM.create().queryDataSet("BillTypeReader.loadBillTypeObjects",
				FORMID_BOS_BILLTYPE, "id", filters, null, -1, WithEntityEntryDistinctable.get())) {
			ds.forEach(row -> {
				idList.add(row.get(0));
			});
		}
		if (idList.isEmpty()) {
			return new HashMap<>();
		}
		Object[] pks = idList.toArray();

		// Unlike loadBillTypeObjects, this returns the map produced by loadFromCache as is, with
		// objects holding only the selectedFields properties.
		DynamicObjectType dType = EntityMetadataCache.getSubDataEntityType(FORMID_BOS_BILLTYPE, selectedFields);
		return BusinessDataReader.loadFromCache(pks, dType);
	}

	public static Map<Object, DynamicObject> loadSubBillTypeObjectsFromCache(List<Long> billTypeIds) {
		// An empty id list returns at once; a null list throws NullPointerException here.
		if (billTypeIds.isEmpty()) {
			return new HashMap<>();
		}
		Object[] pks = billTypeIds.toArray();

		DynamicObjectType dType = EntityMetadataCache.getSubDataEntityType(FORMID_BOS_BILLTYPE, selectedFields);
		return BusinessDataReader.loadFromCache(pks, dType);
	}

	/**
	 * 查询单据类型的修改时间
	 */
	public static Map<Object, DynamicObject> loadModifytimesFromCache(String entityNumber) {
		QFilter numberFilter = new QFilter(KEY_BILL_FORMID, "=", entityNumber);
		QFilter[] filters = new QFilter[] { numberFilter };
		List<Object> idList = new ArrayList<>();
		try (DataSet ds = ORM.create().queryDataSet("BillTypeReader.loadBillTypeObjects",
				FORMID_BOS_BILLTYPE, "id", filters, null, -1, WithEntityEntryDistinctable.get())) {
			ds.forEach(row -> {
				idList.add(row.get(0));
			});
		}
		if (idList.isEmpty()) {
			return new HashMap<>();
		}
		Object[] pks = idList.toArray();

		// Same id lookup as the other entity-number methods, but the cached objects carry only id
		// and modifytime.
		DynamicObjectType dType = EntityMetadataCache.getSubDataEntityType(FORMID_BOS_BILLTYPE, modifyTimeFields);
		return BusinessDataReader.loadFromCache(pks, dType);
	}

	/**
	 * 根据单据类型id查询单据类型
	 */
	public static DynamicObject loadBillTypeObject(String entityNumber, long billTypeId) {
		MainEntityType dType = EntityMetadataCache.getDataEntityType(FORMID_BOS_BILLTYPE);
		// Loads one full bill type by id; the entity number argument plays no part in the lookup.
		DynamicObject[] billTypeObjs = BusinessDataReader.load(new Long[] { billTypeId }, dType, true);
		if (billTypeObjs == null || billTypeObjs.length == 0) {
			return null;
		}
		return billTypeObjs[0];
	}

	public static DynamicObject loadSubBillTypeObjectFromCache(String entityNumber, long billTypeId) {
		DynamicObjectType dType = EntityMetadataCache.getSubDataEntityType(FORMID_BOS_BILLTYPE, selectedFields);
		Map<Object, DynamicObject> billTypeObjs = BusinessDataReader.loadFromCache(new Long[] { billTypeId }, dType);
		if (billTypeObjs == null || billTypeObjs.isEmpty()) {
			return null;
		}
		// Only one id was requested, so the first entry's value is returned.
		return billTypeObjs.entrySet().iterator().next().getValue();
	}

	/**
	 * 根据单据类型id查询单据类型的修改时间
	 */
	public static DynamicObject loadModifyTimeFromCache(String entityNumber, long billTypeId) {
		DynamicObjectType dType = EntityMetadataCache.getSubDataEntityType(FORMID_BOS_BILLTYPE, modifyTimeFields);
		Map<Object, DynamicObject> billTypeObjs = BusinessDataReader.loadFromCache(new Long[] { billTypeId }, dType);
		if (billTypeObjs == null || billTypeObjs.isEmpty()) {
			return null;
		}
		// Same single-entry pattern as loadSubBillTypeObjectFromCache, but with the modify-time
		// sub-type.
		return billTypeObjs.entrySet().iterator().next().getValue();
	}

	/**
	 * 获取单据类型字段定义
	 */
	public static DynamicObjectCollection loadFieldEntryRows(String entityNumber, long billTypeId) {
		// Uses the full load rather than the cached sub-type, because the entry collection is read
		// from the complete object; a missing bill type gives null rather than an empty
		// collection.
		DynamicObject billTypeObj = loadBillTypeObject(entityNumber, billTypeId);
		if (billTypeObj == null) {
			return null;
		}
		return billTypeObj.getDynamicObjectCollection(KEY_FIELD_CONTROL_ENTRY);
	}

	/**
	 * 返回布局id到布局信息的映射，包括默认布局
	 */
	public static Map<String, Map<String, Object>> loadBillLayoutByFormId(String entityNumber) {
		// Result maps each layout id to a map with its id, number and name.
		Map<String, Map<String, Object>> layouts = new HashMap<>(10);
		QFilter numberFilter = new QFilter(NUMBER_STR, "=", entityNumber);
		QFilter[] filters = new QFilter[] { numberFilter };
		String layoutEntityId = null;
		try (DataSet ds = ORM.create().queryDataSet("BillTypeReader.loadBillLayoutByFormId",
				FORMID_BOS_FORMMETA, "id, number,name, basedatafield", filters, null, -1,
				WithEntityEntryDistinctable.get())) {
			// Only the first row matching the entity number is used; its basedatafield becomes the
			// key for finding the other layouts.
			if (ds.hasNext()) {
				Map<String, Object> layout = new HashMap<>();
				Row row = ds.next();
				String layoutId = row.getString("id");
				layout.put("id", layoutId);
				layout.put(NUMBER_STR, row.getString(NUMBER_STR));
				layout.put("name", row.getString("name"));
				layouts.put(layoutId, layout);
				layoutEntityId = row.getString("basedatafield");
			}
		}

		// Finds bill form layouts whose basedatafield equals that value while excluding the record
		// whose id equals its own basedatafield. For example, if the entity's record has
		// basedatafield B, every BillFormModel record with basedatafield B is returned except
		// record B itself.
		filters = new QFilter[] { QFilter.of("id <> basedatafield").and(
				new QFilter("basedatafield", "=", layoutEntityId)).and(new QFilter("modeltype", "=", "BillFormModel")) };

		try (DataSet ds = ORM.create().queryDataSet("BillTypeReader.loadBillLayoutByFormId",
				FORMID_BOS_FORMMETA, "id, number,name", filters, null, -1,
				WithEntityEntryDistinctable.get())) {
			// Rows are put by id, so a layout already added by the first query is overwritten by
			// the same data rather than duplicated.
			while (ds.hasNext()) {
				Map<String, Object> layout = new HashMap<>();
				Row row = ds.next();
				String layoutId = row.getString("id");
				layout.put("id", layoutId);
				layout.put(NUMBER_STR, row.getString(NUMBER_STR));
				layout.put("name", row.getString("name"));
				layouts.put(layoutId, layout);
			}
		}
		return layouts;
	}

	/**
	 * 返回布局编码，布局不属于该实体时返回null
	 */
	public static String loadLayoutNumber(String entityNumber, String layoutId) {
		// A blank id returns null without querying.
		if (StringUtils.isBlank(layoutId)) {
			return null;
		}
		QFilter idFilter = new QFilter("id", "=", layoutId);
		QFilter[] filters = new QFilter[] { idFilter };
		String layoutEntityId = null;
		String layoutNumber = null;
		try (DataSet ds = ORM.create().queryDataSet("BillTypeReader.loadLayoutNumber",
				FORMID_BOS_FORMMETA, "id, number, basedatafield", filters, null, -1,
				WithEntityEntryDistinctable.get())) {
			// Only the first matching row is read; ids are expected to identify one record.
			if (ds.hasNext()) {
				Row row = ds.next();
				layoutNumber = row.getString("number");
				layoutEntityId = row.getString("basedatafield");
			}
		}
		// Null is returned when no record has this id or its basedatafield is blank.
		if (StringUtils.isBlank(layoutEntityId)) {
			return null;
		}
		// Resolves the entity's own metadata id so that the layout's basedatafield can be compared
		// with it.
		String defaultEntityId = MetadataDao.getIdByNumber(entityNumber,
				MetaCategory.Entity);
		// The layout number is returned only when the layout's basedatafield equals the entity id,
		// so a layout that belongs to another entity yields null.
		if (!StringUtils.equals(layoutEntityId, defaultEntityId)) {
			return null;
		}
		return layoutNumber;
	}
}
