/*
 * Reads and writes the data that bill tracking works from: bill tracker rows, entry row IDs,
 * tracking snapshots, upstream (source) row links and table definitions. Snapshot IDs, source row
 * link nodes, table definitions and head-table IDs are cached in instance maps. One instance
 * therefore builds up its reads across calls, and a bill that is already cached is not queried
 * again. setTrackerTypes must be called before any method that builds SQL, saves or deletes,
 * because those methods take table aliases, route keys and entity types from it. Snapshot reads
 * first fill the snapshotIds cache from the database, then filter that cache in memory, and only
 * then load the full snapshot objects by ID.
 */
package kd.bos.service.botp.track.helper;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.botp.BusinessFlowDataService;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.track.bizentity.BillTracker;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 本服务提供与追踪服务相关的一些基本的数据库访问。
 */
public class BFTrackerDbService {
	
	/**
	 * Parameter name used when a query filters on one bill ID. Queries over several IDs append the
	 * index instead, as ":FTBillId0", ":FTBillId1" and so on.
	 */
	private static final String FTBILL_ID = ":FTBillId";

	/**
	 * 追踪服务使用的一些常用的元数据等
	 */
	private TrackerTypes trackerTypes;


	/**
	 * 实体表ID到单据头表ID的映射
	 */
	private Map<Long, Long> mainTableIds = new HashMap<>();
	
	/**
	 * 表定义
	 */
	private Map<Long, TableDefine> tableDefines = new HashMap<>();

	/**
	 * 表 ——》单据——〉源分录映射
	 */
	private Map<Long, Map<Long, Map<BFRowId, BFRowLinkUpNode>>> sourceBFRows = new HashMap<>();

	/**
	 * 单据——〉表 ——》快照ID ——》分录ID映射
	 */
	private Map<Long, Map<Long, Map<Long, Long>>> snapshotIds = new HashMap<>();

	/**
	 * 构造方法
	 */
	public BFTrackerDbService() {
	}

	public TrackerTypes getTrackerTypes() {
		return trackerTypes;
	}

	public void setTrackerTypes(TrackerTypes trackerTypes) {
		this.trackerTypes = trackerTypes;
	}

	/**
	 * 读取单据跟踪信息
	 */
	public List<Object> readBillTracker(Long mainTableId, Long[] billIds) {
		// Builds a parameterized query for the tracker IDs of the given bills in one head table.
		// One bill uses "=", and several bills use an IN list with one placeholder per ID. billIds
		// must not be empty, since billIds[0] is read in both branches.
		StringBuilder sBuilder = new StringBuilder();
		List<SqlParameter> params = new ArrayList<>();
		sBuilder.append("SELECT FId ");
		sBuilder.append("FROM  ").append(trackerTypes.getBillTrackerType().getAlias()).append(' ');
		sBuilder.append("WHERE FTTableId = ? ");
		params.add(new SqlParameter(":FTTableId", Types.BIGINT, mainTableId));
		if (billIds.length == 1) {
			sBuilder.append("AND FTBillId = ? ");
			params.add(new SqlParameter(FTBILL_ID, Types.BIGINT, billIds[0]));
		} else {
			sBuilder.append("AND FTBillId in (? ");
			params.add(new SqlParameter(":FTBillId0", Types.BIGINT, billIds[0]));
			for (int i = 1; i < billIds.length; i++) {
				sBuilder.append(",?");
				params.add(new SqlParameter(":FTBillId" + String.valueOf(i), Types.BIGINT, billIds[i]));
			}
			sBuilder.append(')');
		}
		// Collects the first column (FId) of each result row, in result order.
		ResultSetHandler<List<Object>> action = new ResultSetHandler<List<Object>>() {
			@Override
			public List<Object> handle(ResultSet rs) throws Exception {
				List<Object> ids = new ArrayList<>(10);
				while (rs.next()) {
					Long id = rs.getLong(1);
					ids.add(id);
				}
				return ids;
			}
		};
		List<Object> ids = DB.query(new DBRoute(trackerTypes.getBillTrackerType().getDBRouteKey()), sBuilder.toString(), 
				params.toArray(new SqlParameter[params.size()]), action);
		// When no tracker rows match, an empty list is returned and the data manager is not
		// called.
		if (ids.size() == 0) {
			return new ArrayList<>();
		}
		// Loads the full tracker objects for the IDs found by the query.
		IDataManager datamanager = DataManagerUtils.getDataManager(trackerTypes.getBillTrackerType());
		return datamanager.select(ids);
	}

	/**
	 * 读取指定分录中的数据行
	 */
	public Set<Long> readEntryIds(Long[] billIds, EntryType entryType) {
		BillEntityType mainType = null;
		EntryType parentType = null;
		// For a sub-entry, the rows of its parent entry are found first, and the bill type is the
		// parent entry's parent. For example, bill → entry → sub-entry queries entry rows by bill
		// ID, then sub-entry rows by entry ID.
		if (entryType instanceof SubEntryType) {
			parentType = (EntryType)entryType.getParent();
		} else {
			parentType = entryType;
		}
		mainType = (BillEntityType)parentType.getParent();

		ResultSetHandler<Set<Long>> action = new ResultSetHandler<Set<Long>>() {
			@Override
			public Set<Long> handle(ResultSet rs) throws Exception {
				Set<Long> ids = new HashSet<>(16);
				while (rs.next()) {
					Long id = rs.getLong(1);
					ids.add(id);
				}
				return ids;
			}
		};
		
		// The first query selects the parent entry's primary key for rows whose bill primary-key
		// column matches billIds. It uses "=" for one ID and an IN list otherwise.
		StringBuilder sql_readEntryIds = new StringBuilder();
		List<SqlParameter> params = new ArrayList<>(10);
		sql_readEntryIds.append("SELECT ").append(parentType.getPrimaryKey().getAlias()).append(" entryid ");
		sql_readEntryIds.append("  FROM ").append(parentType.getAlias());
		sql_readEntryIds.append(" WHERE ");
		if (billIds.length == 1) {
			sql_readEntryIds.append(mainType.getPrimaryKey().getAlias()).append(" = ? ");
			params.add(new SqlParameter(":FId", Types.BIGINT, billIds[0]));
		} else {
			sql_readEntryIds.append(mainType.getPrimaryKey().getAlias()).append(" in (? ");
			params.add(new SqlParameter(":FId0", Types.BIGINT, billIds[0]));
			for (int i = 1; i < billIds.length; i++) {
				sql_readEntryIds.append(",?");
				params.add(new SqlParameter(":FId" + String.valueOf(i), Types.BIGINT, billIds[i]));
			}
			sql_readEntryIds.append(") ");
		}
		Set<Long> entryIds = DB.query(new DBRoute(mainType.getDBRouteKey()),
				sql_readEntryIds.toString(), params.toArray(new SqlParameter[0]), action);
		
		// If the requested type is the entry itself, or no entry rows were found, the first result
		// is the answer. The second query is skipped, so it is never built with an empty IN list.
		if (parentType.equals(entryType) || entryIds.isEmpty()) {
			return entryIds;
		}
		// The second query selects sub-entry row IDs whose parent-entry key is in the set just
		// read. The set has no index, so a counter numbers the placeholders ":FEntryId0",
		// ":FEntryId1" and so on. Both queries use the bill type's route key.
		StringBuilder sql_readSubEntryIds = new StringBuilder();
		params.clear();
		sql_readSubEntryIds.append("SELECT ").append(entryType.getPrimaryKey().getAlias()).append(" detailid ");
		sql_readSubEntryIds.append("  FROM ").append(entryType.getAlias());
		sql_readSubEntryIds.append(" WHERE ");
		sql_readSubEntryIds.append(parentType.getPrimaryKey().getAlias()).append(" in ( ");
		int i = 0;
		for (Long entryId : entryIds) {
			if (i == 0) {
				sql_readSubEntryIds.append('?');
			} else {
				sql_readSubEntryIds.append(",?");
			}
			params.add(new SqlParameter(":FEntryId" + String.valueOf(i), Types.BIGINT, entryId));
			i++;
		}
		sql_readSubEntryIds.append(") ");
		return DB.query(new DBRoute(mainType.getDBRouteKey()),
				sql_readSubEntryIds.toString(), params.toArray(new SqlParameter[0]), action);
	}

	/**
	 * 读取单据信息
	 */
	public DynamicObject[] readBillHeadObj(MainEntityType mainType, Long[] billIds) {
		return BusinessDataReader.load(billIds, mainType, Boolean.TRUE);
	}

	/**
	 * 读取 entryType 指定的分录，linkTableId 为与 entryType 有关联的数据表，linkEntryIds 为与 entryType 关联的分录行ID。
	 */
	public DynamicObject[] readEntryRows(EntryType entryType, Long linkTableId, Set<Long> linkEntryIds) {
		Set<Long> entryIds = new HashSet<>();
		TableDefine tableDefine = loadTableDefine(linkTableId);
		// When the link table's entity key equals the entry name, the link table is this entry,
		// and the link IDs are already entry row IDs.
		if (StringUtils.equals(tableDefine.getEntityKey(), entryType.getName())) {
			entryIds.addAll(linkEntryIds);
		} else {
			// Otherwise the link IDs belong to a child table of this entry. With entry
			// "entryentity" and link key "subentryentity", the filter field is
			// "entryentity.subentryentity.id". The query runs on the entry's parent entity and
			// returns each matching entry row ID as "f1".
			String subEntryPKName = entryType.getName() + '.' + tableDefine.getEntityKey() + ".id";
			String selectString = "id, " + entryType.getName() + ".id f1";
			QFilter qFilter = new QFilter(subEntryPKName, "in", linkEntryIds);
			ORM orm = ORM.create();
			// try-with-resources closes the DataSet once the rows have been read.
			try(DataSet dSet = orm.queryDataSet("BFTrackerDbService.readEntryRows", 
					entryType.getParent().getName(), selectString, new QFilter[] {qFilter})) {
				while(dSet.hasNext()) {
					Row row = dSet.next();
					entryIds.add(row.getLong("f1"));
				}
			}
		}
		// Several child rows under the same entry row collapse into one ID in the set before
		// loading.
		return BusinessDataReader.load(entryIds.toArray(), entryType, Boolean.TRUE);
	}

	/**
	 * 存在追踪快照信息。
	 */
	public boolean existSnapshot(Long[] billIds) {
		// After the cache is filled, the result is true as soon as one bill has at least one table
		// in its snapshot map. Bills with no snapshots were cached with empty maps, so they give
		// false.
		doReadSnapshotIdsFromDB(billIds);
		boolean exist = false;
		for (Long billId : billIds) {
			if (snapshotIds.containsKey(billId) && !snapshotIds.get(billId).isEmpty()) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * 读取下游单据在指定表中已有追踪快照的分录ID
	 */
	public Set<Long> readSnapshotTIds(Long[] billIds, Long tableId) {
		// Returns entry IDs, which are the values of the cached snapshot map, not snapshot IDs.
		doReadSnapshotIdsFromDB(billIds);
		return doReadSnapshotTIdsFromMemory(billIds, tableId);
	}

	/**
	 * 读取“与单据任务信息和下游单据ID对应的追踪快照ID”的追踪快照。
	 */
	public Map<Long, List<DynamicObject>> readSnapshot(Long[] billIds, Long tableId) {
		// Groups the loaded snapshots by the target bill ID read through the tracker property.
		// Each bill's list is created the first time that bill is seen.
		doReadSnapshotIdsFromDB(billIds);
		List<Object> objects = doReadSnapshot(billIds, tableId);
		DynamicProperty tBillIdProp = trackerTypes.getSS_tBillIdProp();
		Map<Long, List<DynamicObject>> snapshotList = new HashMap<>();
		for (Object object : objects) {
			Long tBillId = (Long)tBillIdProp.getValueFast(object);
			if (!snapshotList.containsKey(tBillId)) {
				List<DynamicObject> list = new ArrayList<>();
				snapshotList.put(tBillId, list);
			}
			snapshotList.get(tBillId).add((DynamicObject)object);
		}
		return snapshotList;
	}

	/**
	 * 读取“与单据任务信息和下游单据ID对应的追踪快照ID”的追踪快照。
	 */
	public Map<Long, List<DynamicObject>> readSnapshot(Long[] billIds, Long tableId, Set<Long> entryIds) {
		// The entry-ID filter scans every bill in snapshotIds, not only billIds. Snapshots cached
		// by earlier calls are therefore returned too when their table and entry ID match.
		doReadSnapshotIdsFromDB(billIds);
		List<Object> objects = doReadSnapshot(tableId, entryIds);
		DynamicProperty tBillIdProp = trackerTypes.getSS_tBillIdProp();
		Map<Long, List<DynamicObject>> snapshotList = new HashMap<>();
		for (Object object : objects) {
			Long tBillId = (Long)tBillIdProp.getValueFast(object);
			if (!snapshotList.containsKey(tBillId)) {
				List<DynamicObject> list = new ArrayList<>();
				snapshotList.put(tBillId, list);
			}
			snapshotList.get(tBillId).add((DynamicObject)object);
		}
		return snapshotList;
	}

	/**
	 * The input maps a head table ID to its bill IDs. For each table, bills already in
	 * sourceBFRows add their cached nodes. Other bills get an empty placeholder map and are read
	 * together in one call, so a bill with no source rows is cached as empty and not read again.
	 * Nodes from all tables are merged into one result keyed by row ID.
	 */
	public Map<BFRowId, BFRowLinkUpNode> readSourceRowIds(Map<Long, Set<Long>> billIds) {
		Map<BFRowId, BFRowLinkUpNode> allSRows = new HashMap<>();
		List<Long> ids = new ArrayList<>();
		for (Entry<Long, Set<Long>> table : billIds.entrySet()) {
			if (!sourceBFRows.containsKey(table.getKey())) {
				sourceBFRows.put(table.getKey(), new HashMap<Long, Map<BFRowId,BFRowLinkUpNode>>());
			}
			Map<Long, Map<BFRowId, BFRowLinkUpNode>> existBillSRows = sourceBFRows.get(table.getKey());
			//读取不存在单据的源分录行ID
			for (Long billId : table.getValue()) {
				Map<BFRowId, BFRowLinkUpNode> upNodeMap = existBillSRows.get(billId);
				if (upNodeMap != null) {
					allSRows.putAll(upNodeMap);
				} else {
					existBillSRows.put(billId, new HashMap<BFRowId, BFRowLinkUpNode>());
					ids.add(billId);
				}
			}
			if (!ids.isEmpty()) {
				Map<Long, Map<BFRowId, BFRowLinkUpNode>> billNodes = doReadSourceRowIds(table.getKey(), ids.toArray(new Long[0]));
				for (Entry<Long, Map<BFRowId, BFRowLinkUpNode>> bill : billNodes.entrySet()) {
					// get() finds a map here because doReadSourceRowIds returns keys only for the
					// requested bills, and each of them received a placeholder above.
					existBillSRows.get(bill.getKey()).putAll(bill.getValue());
					allSRows.putAll(bill.getValue());
				}
			}
			// ids is reused for every table, so it is emptied before the next table.
			ids.clear();
		}
		return allSRows;
	}

	/**
	 * 从数据库读取单据的追踪快照ID信息
	 */
	private void doReadSnapshotIdsFromDB(Long[] billIds) {
		// Only bills missing from the cache count. If all are cached, no query runs.
		List<Long> ids = new ArrayList<>(billIds.length);
		for (Long id : billIds) {
			if (!snapshotIds.containsKey(id)) {
				ids.add(id);
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		StringBuilder sBuilder = new StringBuilder();
		List<SqlParameter> params = new ArrayList<>();
		// Each result row gives the snapshot ID (FId), target bill ID (FTBillId), table ID
		// (FTTableId) and entry ID (FTId).
		sBuilder.append("SELECT FId, FTBillId, FTTableId, FTId ");
		sBuilder.append("FROM  ").append(trackerTypes.getSnapshotType().getAlias()).append(' ');
		if (billIds.length == 1) {
			sBuilder.append("WHERE FTBillId = ? ");
			params.add(new SqlParameter(FTBILL_ID, Types.BIGINT, billIds[0]));
		} else {
			sBuilder.append("WHERE FTBillId in (? ");
			params.add(new SqlParameter(":FTBillId0", Types.BIGINT, billIds[0]));
			for (int i = 1; i < billIds.length; i++) {
				sBuilder.append(",?");
				params.add(new SqlParameter(":FTBillId" + String.valueOf(i), Types.BIGINT, billIds[i]));
			}
			sBuilder.append(") ");
		}

		// Builds bill → table → (snapshot ID → entry ID). For example, row (900, 10, 5, 77)
		// becomes map[10][5][900] = 77.
		ResultSetHandler<Map<Long, Map<Long, Map<Long, Long>>>> action = new ResultSetHandler<Map<Long,Map<Long,Map<Long,Long>>>>() {
			@Override
			public Map<Long, Map<Long, Map<Long, Long>>> handle(ResultSet rs) throws Exception {
				Map<Long, Map<Long, Map<Long, Long>>> map = new HashMap<>(ids.size());
				while (rs.next()) {
					Long id = rs.getLong(1);
					Long billId = rs.getLong(2);
					Long tableId = rs.getLong(3);
					Long entryId = rs.getLong(4);
					Map<Long, Map<Long, Long>> billMap = map.get(billId);
					if (billMap == null) {
						billMap = new HashMap<>(1);
						map.put(billId, billMap);
					}
					Map<Long, Long> tableMap = billMap.get(tableId);
					if (tableMap == null) {
						tableMap = new HashMap<>();
						billMap.put(tableId, tableMap);
					}
					tableMap.put(id, entryId);
				}
				return map;
			}
		};
		Map<Long, Map<Long, Map<Long, Long>>> map = DB.query(new DBRoute(trackerTypes.getSnapshotType().getDBRouteKey()), sBuilder.toString(), 
				params.toArray(new SqlParameter[0]), action);
		// putAll replaces any cached map for a returned bill with the map just read.
		snapshotIds.putAll(map);
		// Bills with no snapshot rows get an empty map, so they count as cached and are not
		// queried again.
		for (Long billId : billIds) {
			if (!snapshotIds.containsKey(billId)) {
				snapshotIds.put(billId, new HashMap<Long, Map<Long,Long>>(0));
			}
		}
	}

	/**
	 * 读取追踪快照信息
	 */
	private List<Object> doReadSnapshot(Long[] billIds, Long tableId) {
		// Snapshot IDs come only from the cache. When none match, an empty list is returned before
		// the data manager is used.
		Set<Long> ids = doReadSnapshotIdsFromMemory(billIds, tableId);
		if (ids.size() == 0) {
			return new ArrayList<>();
		}
		IDataManager datamanager = DataManagerUtils.getDataManager(trackerTypes.getSnapshotType());
		return datamanager.select(new ArrayList<>(ids));
	}

	/**
	 * 读取追踪快照信息
	 */
	private List<Object> doReadSnapshot(Long tableId, Set<Long> entryIds) {
		// Same as the bill-based overload, but the IDs are chosen by table and entry ID across all
		// cached bills.
		Set<Long> ids = doReadSnapshotIdsFromMemory(tableId, entryIds);
		if (ids.size() == 0) {
			return new ArrayList<>();
		}
		IDataManager datamanager = DataManagerUtils.getDataManager(trackerTypes.getSnapshotType());
		return datamanager.select(new ArrayList<>(ids));
	}

	/**
	 * Union of the snapshot IDs (map keys) for one table across the given bills. Bills or tables
	 * missing from the cache are skipped.
	 */
	private Set<Long> doReadSnapshotIdsFromMemory(Long[] billIds, Long tableId) {
		Set<Long> ids = new HashSet<>();
		for (Long billId : billIds) {
			Map<Long, Map<Long, Long>> billMap = snapshotIds.get(billId);
			if (billMap != null) {
				Map<Long, Long> tableMap = billMap.get(tableId);
				if (tableMap != null) {
					ids.addAll(tableMap.keySet());
				}
			}
		}
		return ids;
	}

	/**
	 * Keeps the snapshot IDs whose entry ID, the map value, is in entryIds. For example, with
	 * entryIds {77} and table map {900→77, 901→78}, only 900 is kept.
	 */
	private Set<Long> doReadSnapshotIdsFromMemory(Long tableId, Set<Long> entryIds) {
		Set<Long> ids = new HashSet<>();
		for (Map<Long, Map<Long, Long>> billMap : snapshotIds.values()) {
			Map<Long, Long> tableMap = billMap.get(tableId);
			if (tableMap == null) continue;
			for (Entry<Long, Long> item : tableMap.entrySet()) {
				if (entryIds.contains(item.getValue())) {
					ids.add(item.getKey());
				}
			}
		}
		return ids;
	}

	/**
	 * Same walk as the bill-based snapshot-ID lookup, but it collects entry IDs (values) instead
	 * of snapshot IDs (keys).
	 */
	private Set<Long> doReadSnapshotTIdsFromMemory(Long[] billIds, Long tableId) {
		Set<Long> entryIds = new HashSet<>();
		for (Long billId : billIds) {
			Map<Long, Map<Long, Long>> billMap = snapshotIds.get(billId);
			if (billMap != null) {
				Map<Long, Long> tableMap = billMap.get(tableId);
				if (tableMap != null) {
					entryIds.addAll(tableMap.values());
				}
			}
		}
		return entryIds;
	}

	/**
	 * 读取与单据任务信息和下游单据ID对应的源分录行ID
	 */
	private Map<Long, Map<BFRowId, BFRowLinkUpNode>> doReadSourceRowIds(Long mainTableId, Long[] billIds) {
		// Loads the source-link rows for the bills of the head table's entity, then builds a
		// link-up graph from them.
		BusinessFlowDataService dataService = new BusinessFlowDataService();
		TableDefine tableDefine = loadTableDefine(mainTableId);
		List<BFRow> allSRows = dataService.loadSourceRowIds(
				tableDefine.getEntityNumber(), "", billIds);
		Map<BFRowId, BFRowLinkUpNode> allNodes = new HashMap<>();
		// The first pass creates one node per distinct row ID, for both target and source rows. A
		// row that appears in several links therefore shares one node.
		for (BFRow sRow : allSRows) {
			BFRowId rowId = sRow.getId();
			if (!allNodes.containsKey(rowId)) {
				BFRowLinkUpNode node = new BFRowLinkUpNode(rowId);
				allNodes.put(rowId, node);
			}
			BFRowId sRowId = sRow.getSId();
			if (!allNodes.containsKey(sRowId)) {
				BFRowLinkUpNode node = new BFRowLinkUpNode(sRowId);
				allNodes.put(sRowId, node);
			}
		}
		// The second pass points each row's node at its source row's node in getSNodes, keyed by
		// the source row ID. A link that is repeated is added only once.
		for (BFRow sRow : allSRows) {
			BFRowLinkUpNode node = allNodes.get(sRow.getId());
			if (!node.getSNodes().containsKey(sRow.getSId())) {
				BFRowLinkUpNode sNode = allNodes.get(sRow.getSId());
				node.getSNodes().put(sRow.getSId(), sNode);
			}
		}

		//只保留属于指定单据头表及指定单据的节点
		Map<Long, Map<BFRowId, BFRowLinkUpNode>> billNodes = new HashMap<>(billIds.length);
		// Every requested bill gets a key, even with no nodes, which readSourceRowIds relies on.
		for (Long billId : billIds) {
			billNodes.put(billId, new HashMap<BFRowId, BFRowLinkUpNode>());
		}
		// Nodes of other tables or bills are dropped as top-level keys. They stay reachable
		// through the getSNodes of the nodes that are kept.
		for (Entry<BFRowId, BFRowLinkUpNode> node : allNodes.entrySet()) {
			BFRowId rowId = node.getKey();
			if (Long.compare(rowId.getMainTableId(), mainTableId) == 0) {
				if (billNodes.containsKey(rowId.getBillId())) {
					billNodes.get(rowId.getBillId()).put(node.getKey(), node.getValue());
				}
			}
		}
		return billNodes;
	}

	/**
	 * An empty list returns without calling the save helper. The other save and delete methods
	 * below follow the same rule.
	 */
	public void saveBillTrackers(List<BillTracker> billTrackerObjs) {
		if (billTrackerObjs.size() == 0) {
			return;
		}
		SaveServiceHelper.save(trackerTypes.getBillTrackerType(), billTrackerObjs.toArray());
	}

	public void saveEntryTrackers(List<DynamicObject> entryTrackerObjs) {
		if (entryTrackerObjs.size() == 0) {
			return;
		}

		SaveServiceHelper.save(trackerTypes.getEntryTrackerType(), entryTrackerObjs.toArray(new DynamicObject[0]));
	}

	public void saveWBSnap(List<DynamicObject> wbsnapObjs) {
		if (wbsnapObjs.size() == 0) {
			return;
		}
		SaveServiceHelper.save(trackerTypes.getWbItemType(), wbsnapObjs.toArray(new DynamicObject[0]));
	}

	/**
	 * 删除单据跟踪信息
	 */
	public void deleteBillTrackers(List<Long> billTrackerIds) {
		if (billTrackerIds.size() == 0) {
			return;
		}
		DeleteServiceHelper.delete(trackerTypes.getBillTrackerType(), billTrackerIds.toArray());
	}

	/**
	 * 删除分录跟踪信息
	 */
	public void deleteEntryTrackers(List<Long> entryTrackerIds) {
		if (entryTrackerIds.size() == 0) {
			return;
		}
		DeleteServiceHelper.delete(trackerTypes.getEntryTrackerType(), entryTrackerIds.toArray());
	}

	/**
	 * 删除追踪快照信息
	 */
	public void deleteWBSnap(List<Long> wbEntryIds) {
		if (wbEntryIds.size() == 0) {
			return;
		}
		DeleteServiceHelper.delete(trackerTypes.getWbItemType(), wbEntryIds.toArray());
	}

	/**
	 * 获取表信息
	 */
	public TableDefine loadTableDefine(Long tableId) {
		// Each table definition is loaded once per ID and then served from tableDefines.
		// computeIfAbsent calls the loader only for a missing key.
		return tableDefines.computeIfAbsent(tableId, key -> {
			return ConvertMetaServiceHelper.loadTableDefine(key);
		});
	}

	/**
	 * 获取单据头表ID
	 */
	public Long loadMainTableId(Long entityTableId) {
		// On a cache miss, loads the entity table's definition, then the definition whose entity
		// number and key both equal that entity number. Its table ID is cached against the entity
		// table ID.
		Long mainTableId = mainTableIds.get(entityTableId);
		if (mainTableId == null) {
			TableDefine entityTableDefine = loadTableDefine(entityTableId);
			TableDefine mainTableDefine = ConvertMetaServiceHelper.loadTableDefine(
					entityTableDefine.getEntityNumber(), entityTableDefine.getEntityNumber());
			mainTableId = mainTableDefine.getTableId();
			mainTableIds.put(entityTableId, mainTableId);
			// Also caches the head table's definition, so a later loadTableDefine for that ID does
			// not load it again.
			if (!tableDefines.containsKey(mainTableId)) {
				tableDefines.put(mainTableId, mainTableDefine);
			}
		}
		return mainTableId;
	}
}
