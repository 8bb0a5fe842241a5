package kd.bos.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * The base-data service. A base data is under control when T_BD_DEFAULTCTRLSTRATEGY holds its strategy: assigned
 * ("1"-"4": the creating organisation and those it is assigned to use a row), shared globally ("5": everyone), shared
 * down the control view ("6": the creating organisation and those under it) or private ("7": the creating
 * organisation only). The rows an organisation uses besides its own are kept in the base data's use table,
 * "&lt;table&gt;_U" (FDATAID, FORGID). A base data without a strategy is under no control: every organisation uses
 * all of it, and no handler keeps anything for it.
 */
public class BaseDataServiceImpl implements IBaseDataService {

	private static final String BOS_MSERVICE_FORM = "bos-mservice-form";
	private static final String ID = "id";
	private static final String CREATE_ORG = "createorg";
	private static final String DEFAULT_VIEW = "01";
	private static final List<String> ASSIGN_STRATEGIES = Arrays.asList(BaseDataServiceHelper.ctrlstrategy_cu_assign,
			BaseDataServiceHelper.ctrlstrategy_cu_free_assign, BaseDataServiceHelper.ctrlstrategy_ou_assign,
			BaseDataServiceHelper.ctrlstrategy_ou_free_assign);

	/** The entity's strategy and the number of its control view, or null where it is under no control. */
	private static String[] strategy(String entityID) {
		if (StringUtils.isBlank(entityID)) {
			return null;
		}
		return DB.query(DBRoute.basedata,
				"SELECT FCTRLSTRATEGY, FCTRLVIEW FROM T_BD_DEFAULTCTRLSTRATEGY WHERE FBASEDATAID = ?",
				new Object[] { entityID }, rs -> rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null);
	}

	private static boolean isAssign(String[] strategy) {
		return strategy != null && ASSIGN_STRATEGIES.contains(strategy[0]);
	}

	private static String view(String[] strategy) {
		return StringUtils.isBlank(strategy[1]) ? DEFAULT_VIEW : strategy[1];
	}

	private static String entityOf(DynamicObject dataInfo) {
		return dataInfo.getDataEntityType().getName();
	}

	private static DBRoute route(MainEntityType type) {
		String key = type.getDBRouteKey();
		return StringUtils.isBlank(key) ? DBRoute.basedata : DBRoute.of(key);
	}

	/** The use table of the base data, made where it is not yet, as the designer makes it. */
	private static String useTable(MainEntityType type) {
		String table = (type.getAlias() + BaseDataServiceHelper.baseDataUseRangeSuffix).toUpperCase(Locale.ROOT);
		DB.execute(route(type), "CREATE TABLE IF NOT EXISTS " + table + " (FDATAID BIGINT NOT NULL, FORGID BIGINT NOT NULL,"
				+ " CONSTRAINT PK_" + table + " PRIMARY KEY (FDATAID, FORGID))");
		return table;
	}

	private static Long toLong(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		return value == null || StringUtils.isBlank(value.toString()) ? null : Long.valueOf(value.toString());
	}

	private static Long createOrgOf(DynamicObject dataInfo) {
		return dataInfo.getDataEntityType().getProperties().containsKey(CREATE_ORG) ? toLong(dataInfo.get(CREATE_ORG))
				: null;
	}

	/** The rows the organisation was given to use. */
	private static Set<Long> usedIds(MainEntityType type, Long orgID) {
		return DB.query(route(type), "SELECT FDATAID FROM " + useTable(type) + " WHERE FORGID = ?", new Object[] { orgID },
				rs -> {
					Set<Long> ids = new LinkedHashSet<>();
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
					return ids;
				});
	}

	/** Lets the organisation use the row; false where it uses it already. */
	private static boolean register(MainEntityType type, Object dataId, Long orgId) {
		Long id = toLong(dataId);
		if (id == null || orgId == null) {
			return false;
		}
		String table = useTable(type);
		boolean used = DB.query(route(type), "SELECT 1 FROM " + table + " WHERE FDATAID = ? AND FORGID = ?",
				new Object[] { id, orgId }, rs -> rs.next());
		if (used) {
			return false;
		}
		DB.update(route(type), "INSERT INTO " + table + " (FDATAID, FORGID) VALUES (?, ?)", new Object[] { id, orgId });
		return true;
	}

	/** Registers the creating organisation of each row of a controlled base data. */
	private static void registerCreators(DynamicObject[] datas) {
		for (DynamicObject data : datas) {
			registerCreator(data, createOrgOf(data));
		}
	}

	private static void registerCreator(DynamicObject dataInfo, Long createOrgID) {
		String entityID = entityOf(dataInfo);
		if (strategy(entityID) != null) {
			register(EntityMetadataCache.getDataEntityType(entityID), dataInfo.getPkValue(), createOrgID);
		}
	}

	/** The creating organisation of each of the rows. */
	private static Map<Long, Long> creators(String entityID, List<Long> dataIDs) {
		Map<Long, Long> creators = new HashMap<>();
		for (DynamicObject row : ORM.create().query(entityID, ID + "," + CREATE_ORG,
				new QFilter[] { new QFilter(ID, "in", dataIDs) })) {
			creators.put(toLong(row.get(ID)), toLong(row.get(CREATE_ORG)));
		}
		return creators;
	}

	private static DynamicObjectCollection plainRows(DBRoute route, String sql, Object[] params) {
		try (DataSet ds = DB.queryDataSet(BaseDataServiceImpl.class.getName(), route, sql, params)) {
			return ORM.create().toPlainDynamicObjectCollection(ds);
		}
	}

	private static String message(String text, String resourceId) {
		return ResManager.loadKDString(text, resourceId, BOS_MSERVICE_FORM, new Object[0]);
	}

	/** The creating organisation is checked on the operations of a controlled base data; others use the main org. */
	@Override
	public String getVerifyOrgPropertyName(String entityType, String operationKey) {
		if (strategy(entityType) == null) {
			return null;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityType);
		return type != null && type.findProperty(CREATE_ORG) != null ? CREATE_ORG : null;
	}

	/** The ids of the rows the organisation uses; null (no filter) where all may be used. */
	@Override
	public QFilter getBaseDataIdInFilter(String entityID, Long orgID) {
		QFilter filter = getBaseDataFilter(entityID, orgID);
		if (filter == null) {
			return null;
		}
		Set<Object> ids = new LinkedHashSet<>();
		for (DynamicObject row : ORM.create().query(entityID, ID, new QFilter[] { filter })) {
			ids.add(row.get(ID));
		}
		return new QFilter(ID, "in", ids);
	}

	/** The rows the organisation uses under the strategy; null (no filter) without org, control or with global share. */
	@Override
	public QFilter getBaseDataFilter(String entityID, Long orgID) {
		String[] strategy = strategy(entityID);
		if (strategy == null || orgID == null || orgID == 0L
				|| BaseDataServiceHelper.ctrlstrategy_global_share.equals(strategy[0])) {
			return null;
		}
		if (BaseDataServiceHelper.ctrlstrategy_cu_share.equals(strategy[0])) {
			Set<Long> orgs = new LinkedHashSet<>();
			orgs.add(orgID);
			orgs.addAll(OrgUnitServiceHelper.getAllSuperiorOrgs(view(strategy), orgID));
			return new QFilter(CREATE_ORG, "in", orgs);
		}
		QFilter filter = new QFilter(CREATE_ORG, "=", orgID);
		if (isAssign(strategy)) {
			filter.or(new QFilter(ID, "in", usedIds(EntityMetadataCache.getDataEntityType(entityID), orgID)));
		}
		return filter;
	}

	/** Registers the rows each organisation created, as when control starts on data already there. */
	@Override
	public void refreshBaseDataUseRange(String entityID, List<Long> orgIDList) {
		if (strategy(entityID) == null || orgIDList == null || orgIDList.isEmpty()) {
			return;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityID);
		for (DynamicObject row : ORM.create().query(entityID, ID + "," + CREATE_ORG,
				new QFilter[] { new QFilter(CREATE_ORG, "in", orgIDList) })) {
			register(type, row.get(ID), toLong(row.get(CREATE_ORG)));
		}
	}

	/** The values of the property over the rows the organisation uses; null where all may be used. */
	@Override
	public QFilter getBaseDataProFilter(String entityID, Long orgID, String property) {
		QFilter filter = getBaseDataFilter(entityID, orgID);
		if (filter == null) {
			return null;
		}
		Set<Object> values = new LinkedHashSet<>();
		for (DynamicObject row : ORM.create().query(entityID, property, new QFilter[] { filter })) {
			Object value = row.get(property);
			values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
		}
		return new QFilter(property, "in", values);
	}

	/** The organisations that use rows of the base data (field useorg). */
	@Override
	public DynamicObjectCollection getAllUseOrg(String entityType) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityType);
		return plainRows(route(type), "SELECT DISTINCT FORGID \"useorg\" FROM " + useTable(type), new Object[0]);
	}

	@Override
	public Map<Long, Map<Long, String>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgIDs) {
		return batchAssign(entityID, null, dataIDs, orgIDs);
	}

	/**
	 * Assigns each row to each organisation; the result tells, row by row and organisation by organisation, how it
	 * went. An assigning organisation hands on only rows it uses itself.
	 */
	@Override
	public Map<Long, Map<Long, String>> batchAssign(String entityID, Long assignOrgID, List<Long> dataIDs,
			List<Long> orgIDs) {
		String[] strategy = strategy(entityID);
		MainEntityType type = isAssign(strategy) ? EntityMetadataCache.getDataEntityType(entityID) : null;
		Map<Long, Long> creators = type == null || dataIDs.isEmpty() ? new HashMap<>() : creators(entityID, dataIDs);
		Set<Long> assignerUses = type == null || assignOrgID == null || assignOrgID == 0L ? null
				: usedIds(type, assignOrgID);
		Map<Long, Map<Long, String>> result = new LinkedHashMap<>();
		for (Long dataId : dataIDs) {
			Map<Long, String> orgResult = new LinkedHashMap<>();
			Long creator = creators.get(dataId);
			for (Long orgId : orgIDs) {
				String text;
				if (type == null) {
					text = message("该基础资料的控制策略不是分配型，不能分配。", "BaseDataServiceImpl_0");
				} else if (creator == null) {
					text = message("数据不存在。", "BaseDataServiceImpl_1");
				} else if (assignerUses != null && !assignOrgID.equals(creator) && !assignerUses.contains(dataId)) {
					text = message("分配组织不能使用该数据，不能分配。", "BaseDataServiceImpl_2");
				} else if (orgId.equals(creator)) {
					text = message("创建组织已可使用该数据。", "BaseDataServiceImpl_3");
				} else if (register(type, dataId, orgId)) {
					text = message("分配成功。", "BaseDataServiceImpl_4");
				} else {
					text = message("已分配。", "BaseDataServiceImpl_5");
				}
				orgResult.put(orgId, text);
			}
			result.put(dataId, orgResult);
		}
		return result;
	}

	/** The status is set by the operation; the use ranges stay as they are while a row is disabled. */
	@Override
	public void handleDisable(String entityID, DynamicObject[] objs) {
	}

	@Override
	public boolean handleEnable(String entityID, DynamicObject[] objs) {
		return true;
	}

	/** The organisations under the given one in the control view that the row may be assigned to. */
	@Override
	public List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long createorgId) {
		String[] strategy = strategy(entityOf(dataInfo));
		List<Long> orgs = new ArrayList<>();
		if (isAssign(strategy) && orgID != null) {
			orgs.addAll(OrgUnitServiceHelper.getAllSubordinateOrgs(view(strategy), Collections.singletonList(orgID), false));
			orgs.remove(createorgId);
		}
		return orgs;
	}

	@Override
	public void baseDataAssignHandler(DynamicObject dataInfo, Long orgID, Long createorgId) {
		String entityID = entityOf(dataInfo);
		if (isAssign(strategy(entityID)) && orgID != null && !orgID.equals(createorgId)) {
			register(EntityMetadataCache.getDataEntityType(entityID), dataInfo.getPkValue(), orgID);
		}
	}

	@Override
	public void baseDataAddnewHandler(DynamicObject dataInfo, Long createOrgID) {
		registerCreator(dataInfo, createOrgID);
	}

	@Override
	public void baseDataAddnewHandler(DynamicObject[] objs) {
		registerCreators(objs);
	}

	@Override
	public void baseDataOrgChangeHandler(DynamicObject dataInfo) {
		registerCreator(dataInfo, createOrgOf(dataInfo));
	}

	@Override
	public void baseDataSubmitHandler(DynamicObject dataInfo, Long createOrgID) {
		registerCreator(dataInfo, createOrgID);
	}

	@Override
	public void baseDataSubmitHandler(DynamicObject[] datas) {
		registerCreators(datas);
	}

	@Override
	public void baseDataAuditHandler(DynamicObject dataInfo, Long createOrgID) {
		registerCreator(dataInfo, createOrgID);
	}

	@Override
	public void baseDataAuditHandler(DynamicObject[] datas) {
		registerCreators(datas);
	}

	@Override
	public void baseDataCtrlChangeHandler(DynamicObject dataInfo) {
		clearCache(dataInfo);
	}

	/** Drops the cached use ranges of the base data (this service keeps none of its own). */
	@Override
	public void clearCache(DynamicObject dataInfo) {
		BaseDataCtrlCache.clearWithPrefixBaseDataUseRange(entityOf(dataInfo));
	}

	@Override
	public void clearCache(DynamicObject[] datas) {
		for (DynamicObject data : datas) {
			clearCache(data);
		}
	}

	/** The strategy row of the base data (id, basedataid, ctrlstrategy, ctrlview), or null. */
	@Override
	public DynamicObject getDefaultCtrlStrtgy(String entityID) {
		DynamicObjectCollection rows = plainRows(DBRoute.basedata,
				"SELECT FID \"id\", FBASEDATAID \"basedataid\", FCTRLSTRATEGY \"ctrlstrategy\", FCTRLVIEW \"ctrlview\""
						+ " FROM T_BD_DEFAULTCTRLSTRATEGY WHERE FBASEDATAID = ?", new Object[] { entityID });
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The organisation view the base data is controlled in, or null. */
	@Override
	public DynamicObject getCtrlview(String entityID) {
		String[] strategy = strategy(entityID);
		return strategy == null ? null : ORM.create().queryOne("bos_org_viewschema", "id,number,name",
				new QFilter[] { new QFilter("number", "=", view(strategy)) });
	}

	@Override
	public void baseDataDeleteHandler(DynamicObject[] dataInfos) {
		for (DynamicObject dataInfo : dataInfos) {
			baseDataDeleteHandler(dataInfo, null);
		}
	}

	/** Drops the organisation's use of the row; the creating organisation (or none given) drops it for all. */
	@Override
	public void baseDataDeleteHandler(DynamicObject dataInfo, Long orgID) {
		String entityID = entityOf(dataInfo);
		if (strategy(entityID) == null) {
			return;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityID);
		Long id = toLong(dataInfo.getPkValue());
		if (orgID == null || orgID.equals(createOrgOf(dataInfo))) {
			DB.update(route(type), "DELETE FROM " + useTable(type) + " WHERE FDATAID = ?", new Object[] { id });
		} else {
			DB.update(route(type), "DELETE FROM " + useTable(type) + " WHERE FDATAID = ? AND FORGID = ?",
					new Object[] { id, orgID });
		}
	}

	/** A new organisation uses nothing yet: its rows come with what it creates and what is assigned to it. */
	@Override
	public void orgAddnewHandler(Long orgId) {
	}

	@Override
	public void orgAddnewHandler(Long orgViewId, List<Long> orgs) {
	}

	/** No managing organisation is kept apart from the creating one here. */
	@Override
	public void handleManageOrg(DynamicObject dataInfo) {
	}

	@Override
	public DynamicObject getCtrlStrtgy(DynamicObject dataObj) {
		return getDefaultCtrlStrtgy(entityOf(dataObj));
	}

	/** No per-organisation (personalised) copy of a row is kept, so a row may always be changed. */
	@Override
	public boolean handleModify(DynamicObject dataInfo) {
		return true;
	}

	/** Keeps the row's use range: its creating organisation and the listed ones. */
	@Override
	public void saveBaseDataExc(DynamicObject dataInfo, Long dataPk, Long createOrgID, List<Long> orgList) {
		String entityID = entityOf(dataInfo);
		if (strategy(entityID) == null) {
			return;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityID);
		register(type, dataPk, createOrgID);
		if (orgList != null) {
			for (Long orgId : orgList) {
				register(type, dataPk, orgId);
			}
		}
	}

	/** Under assignment, the organisations below the source one in the view. */
	@Override
	public List<Long> getAssignDesOrgs(Long srcOrgID, String ctrlType, Long orgViewID) {
		if (!BaseDataServiceHelper.ctrltype_assign.equals(ctrlType) || srcOrgID == null) {
			return new ArrayList<>();
		}
		return OrgUnitServiceHelper.getAllSubordinateOrgs(orgViewID, Collections.singletonList(srcOrgID), false);
	}

	@Override
	public List<Long> getCreateOrgList(String entity, String appid) {
		return getCreateOrgList(entity);
	}

	/** The organisations of the control view; none listed where the base data is under no control. */
	@Override
	public List<Long> getCreateOrgList(String entity) {
		return getBdCtrlOrgs(entity);
	}

	@Override
	public List<Long> getBdCtrlOrgs(String entity) {
		String[] strategy = strategy(entity);
		return strategy == null ? new ArrayList<>() : OrgUnitServiceHelper.getAllOrgByViewNumber(view(strategy), false);
	}

	/** One strategy a base data here, whichever organisation creates the row. */
	@Override
	public String getBdCtrlStrgy(String entity, String createOrg) {
		String[] strategy = strategy(entity);
		return strategy == null ? null : strategy[0];
	}

	@Override
	public Map<String, String> getBdCtrlStrgyBatch(String entity, List<Long> createOrgs) {
		String strategy = getBdCtrlStrgy(entity, null);
		Map<String, String> result = new HashMap<>();
		for (Long createOrg : createOrgs) {
			result.put(String.valueOf(createOrg), strategy);
		}
		return result;
	}

	/** The control view's number, which is the organisation function it stands for. */
	@Override
	public String getUseOrgFunc(String entity) {
		return getCtrlStgyViewSchema(entity);
	}

	@Override
	public String getCtrlStgyViewSchema(String entity) {
		String[] strategy = strategy(entity);
		return strategy == null ? null : view(strategy);
	}

	/** Whether another row the organisation uses has the same values of the properties. */
	@Override
	public Boolean chectDuplicate(String entityType, Map<String, String> chectProperties, Long orgID, Long dataID) {
		List<QFilter> filters = new ArrayList<>();
		for (Map.Entry<String, String> entry : chectProperties.entrySet()) {
			filters.add(new QFilter(entry.getKey(), "=", entry.getValue()));
		}
		if (dataID != null) {
			filters.add(new QFilter(ID, "!=", dataID));
		}
		filters.add(getBaseDataFilter(entityType, orgID));
		return ORM.create().exists(entityType, filters.toArray(new QFilter[0]));
	}

	/** Whether a row the organisation uses has one of the numbers. */
	@Override
	public Boolean chectDuplicate(String entityType, Long orgID, @SuppressWarnings("rawtypes") List numberList) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityType);
		String number = type instanceof BasedataEntityType
				&& StringUtils.isNotBlank(((BasedataEntityType) type).getNumberProperty())
						? ((BasedataEntityType) type).getNumberProperty() : "number";
		return ORM.create().exists(entityType,
				new QFilter[] { new QFilter(number, "in", numberList), getBaseDataFilter(entityType, orgID) });
	}

	@Override
	public boolean isAlreadyAssign(String number, Object primaryKeyValue, Long useOrgId) {
		if (strategy(number) == null) {
			return false;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(number);
		return DB.query(route(type), "SELECT 1 FROM " + useTable(type) + " WHERE FDATAID = ? AND FORGID = ?",
				new Object[] { toLong(primaryKeyValue), useOrgId }, rs -> rs.next());
	}

	/** Whether the row is used by an organisation other than its creating one. */
	@Override
	public boolean isHasAssignData(String entityNumber, Object dataID) {
		if (strategy(entityNumber) == null) {
			return false;
		}
		Long id = toLong(dataID);
		Long creator = creators(entityNumber, Collections.singletonList(id)).get(id);
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
		return DB.query(route(type), "SELECT 1 FROM " + useTable(type) + " WHERE FDATAID = ? AND FORGID <> ?",
				new Object[] { id, creator == null ? 0L : creator }, rs -> rs.next());
	}

	@Override
	public DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields) {
		return ORM.create().queryOne(entityID, selectFields,
				new QFilter[] { new QFilter("number", "=", number), getBaseDataFilter(entityID, orgID) });
	}

	@Override
	public DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields) {
		return ORM.create().query(entityID, selectFields, new QFilter[] { filter, getBaseDataFilter(entityID, orgID) });
	}

	@Override
	public Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter,
			String selectFields) {
		return BusinessDataServiceHelper.loadFromCache(entityID, selectFields,
				new QFilter[] { filter, getBaseDataFilter(entityID, orgID) });
	}

	/** No change history of the control strategies is kept, so none is reported changed. */
	@Override
	public Boolean checkBaseDataCtrl(String entityID) {
		return Boolean.FALSE;
	}

	/** An entity is custom where its design metadata was made here, with the designer. */
	@Override
	public Boolean isNoneCustomEntity(String entityNumber) {
		return !DB.query(DBRoute.meta, "SELECT 1 FROM T_META_ENTITYDESIGN WHERE FNUMBER = ?",
				new Object[] { entityNumber }, rs -> rs.next());
	}

	/** The rows the organisation may not change: under control, those it did not create. */
	@Override
	public Map<Long, String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> dataList) {
		Map<Long, String> errors = new LinkedHashMap<>();
		if (strategy(entityID) == null) {
			return errors;
		}
		for (DynamicObject data : dataList) {
			Long createOrg = createOrgOf(data);
			if (createOrg != null && !createOrg.equals(orgID)) {
				errors.put(toLong(data.getPkValue()), message("只有创建组织可以修改该数据。", "BaseDataServiceImpl_6"));
			}
		}
		return errors;
	}

	/** Saves the rows the organisation may change; the others come back with the reason. */
	@Override
	public Map<Long, String> batchHandleModify(String entityID, Long orgID, List<DynamicObject[]> dataList) {
		Map<Long, String> errors = new LinkedHashMap<>();
		for (DynamicObject[] datas : dataList) {
			Map<Long, String> refused = batchModifyVerify(entityID, orgID, Arrays.asList(datas));
			errors.putAll(refused);
			List<DynamicObject> allowed = new ArrayList<>();
			for (DynamicObject data : datas) {
				if (!refused.containsKey(toLong(data.getPkValue()))) {
					allowed.add(data);
				}
			}
			if (!allowed.isEmpty()) {
				SaveServiceHelper.save(allowed.toArray(new DynamicObject[0]));
			}
		}
		return errors;
	}

	/** No modification history of base data is kept here. */
	@Override
	public List<Object[]> getUnInsertExcHistory(String entityID) {
		return new ArrayList<>();
	}

	/** The use ranges do not depend on the view's former organisations, so nothing is kept for them. */
	@Override
	public void afterSetCtrlUintHandle(String orgViewId, List<String> orgs) {
	}

	/** No managing permissions are kept apart from the creating organisation here. */
	@Override
	public void managePermChange(String entityNumber, List<Long> ids, Long orgId) {
	}
}
