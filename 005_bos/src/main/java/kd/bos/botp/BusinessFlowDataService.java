/*
 * Reads the link records between bills and their entry rows from tracker tables, and builds
 * upstream and downstream link graphs and lists of linked bills from them. Bill-level hops query
 * the shared T_BOTP_BillTracker on the basedata route: upstream hops filter on FTBillId and
 * downstream hops on FSBillId. Most walks repeat round by round over the bills newly reached, with
 * a visited map, until a round finds nothing or 100 rounds have run. Row-level links are then read
 * from each entity's own tracker table, named by its link set and routed by its DB route key,
 * sometimes under a sharding hint. Node builders wire the resulting BFRow pairs into
 * BFRowLinkUpNode or BFRowLinkDownNode graphs and return the nodes of the requested bills or rows.
 * Two per-instance caches keep the table-to-main-table mapping and the entity metadata across
 * calls.
 */
package kd.bos.botp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.orm.ORM;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.orm.query.QFilter;
import kd.bos.xdb.hint.ShardingHintContext;

/**
 *业务流关联数据查询服务。
 */
public class BusinessFlowDataService {
    
    /**
     * Named SQL parameter for a single FTBillId value. In IN lists the first value uses FTBILLID0
     * and each later value gets this name with its index appended, e.g. :FTBillId1, :FTBillId2.
     */
    private static final String FTBILLID = ":FTBillId";
    
    private static final String FTBILLID0 = ":FTBillId0";

    private static final String FROM = "FROM ";
    
    private static final String WHEREFTBILLID = "WHERE FTBillId = ? ";
    
    private static final String WHEREFTBILLIDIN = "WHERE FTBillId in (? ";
    
    /**
     * Column list shared by the row-level tracker reads. The handlers read the six columns by
     * position, so the order here must match rs.getLong(1) to rs.getLong(6).
     */
    private static final String SELECTFSBILLIDFSTABLEIDFSIDFTBILLIDFTTABLEIDFTID = "SELECT FSBillId, FSTableId, FSId, FTBillId, FTTableId, FTId ";
    
    /**
     * Per-instance cache from any entity table id (main, entry or subentry table) to the main
     * table id of the same entity. loadMainTableId fills it lazily and nothing clears it, so many
     * result rows from one table cost a single metadata lookup.
     */
    private Map<Long, Long> mainTableIds = new HashMap<>();
    /**
     * Per-instance cache of entity metadata by entity number, filled lazily by loadMainType.
     */
    private Map<String, MainEntityType> mainTypes = new HashMap<>();

    /**
     * 加载节点的上联关系节点，上联关系为源到节点的关系。使用节点实体编号，实体ID，生成返回链路图的根节点。
     * 
     * @param entityNumber
     *            节点的主实体数据编号。
     * @param entryKey
     *            节点所在的表标识，为空时节点的未分录。
     * @param entryIds
     *            节点的ID，如果节点为分录，则节点ID为分录行的主键。
     * @return 返回由链路树节点构建的链路图。
     */
    public List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryKey, Long[] entryIds) {
        // A blank entity number or no ids returns an empty list without touching the database.
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new ArrayList<>();
        }

        // Reads the tracker rows whose target is each requested row, or each requested bill when
        // entryKey is blank. The source id of each of these rows seeds the upstream walk.
        List<BFRow> myEntryBFRows = readEntryBFRows(entityNumber, entryKey, entryIds);

        List<BFRowId> srcBFRowIds = new ArrayList<>(16);
        for (BFRow row : myEntryBFRows) {
            srcBFRowIds.add(row.getSId());
        }
        // Loads every tracker row of the source bills and of all bills above them. The graph below
        // therefore spans the whole upstream chain, not only the direct links.
        List<BFRow> allEntryBFRows = loadSourceRowIds(srcBFRowIds);

        // Two graphs are built side by side. allNodes is keyed by row-level ids. allBillNodes is
        // keyed by bill-level ids, which repeat the main table id and the bill id in both slots.
        Map<BFRowId, BFRowLinkUpNode> allNodes = new HashMap<>(allEntryBFRows.size() * 2);
        Map<BFRowId, BFRowLinkUpNode> allBillNodes = new HashMap<>(allEntryBFRows.size() * 2);
        for (BFRow sRow : allEntryBFRows) {
            BFRowId rowId = sRow.getId();
            BFRowLinkUpNode node = allNodes.get(rowId);
            if (node == null) {
                node = new BFRowLinkUpNode(rowId);
                allNodes.put(rowId, node);
            }

            BFRowId sRowId = sRow.getSId();
            BFRowLinkUpNode sNode = allNodes.get(sRowId);
            if (sNode == null) {
                sNode = new BFRowLinkUpNode(sRowId);
                allNodes.put(sRowId, sNode);
            }

            // Collapsing a row id to its bill means that a link between any rows of two bills also
            // links the two bill nodes.
            BFRowId billId = new BFRowId(rowId.getMainTableId(), rowId.getBillId(), rowId.getMainTableId(), rowId.getBillId());
            BFRowLinkUpNode billNode = allBillNodes.get(billId);
            if (billNode == null) {
                billNode = new BFRowLinkUpNode(billId);
                allBillNodes.put(billId, billNode);
            }

            // The source side is collapsed the same way, so both ends of every link have a bill
            // node before the linking pass.
            BFRowId sBillId = new BFRowId(sRowId.getMainTableId(), sRowId.getBillId(), sRowId.getMainTableId(), sRowId.getBillId());
            
            BFRowLinkUpNode sBillNode = allBillNodes.get(sBillId);
            if (sBillNode == null) {
                sBillNode = new BFRowLinkUpNode(sBillId);
                allBillNodes.put(sBillId, sBillNode);
            }
        }

        // 建立节点的上下游关系
        for (BFRow sRow : allEntryBFRows) {
            // Every id was registered in the first pass, so node and sNode are never null here.
            // The containsKey check keeps one edge per distinct source id.
            BFRowLinkUpNode node = allNodes.get(sRow.getId());

            if (!node.getSNodes().containsKey(sRow.getSId())) {
                BFRowLinkUpNode sNode = allNodes.get(sRow.getSId());
                node.getSNodes().put(sRow.getSId(), sNode);
            }

            BFRowId billId = new BFRowId(sRow.getId().getMainTableId(), sRow.getId().getBillId(), sRow.getId().getMainTableId(), sRow.getId().getBillId());
            BFRowId sBillId = new BFRowId(sRow.getSId().getMainTableId(), sRow.getSId().getBillId(), sRow.getSId().getMainTableId(), sRow.getSId().getBillId());
            BFRowLinkUpNode billNode = allBillNodes.get(billId);
            // Bill nodes get the same edges at bill granularity. Many row links between the same
            // two bills collapse into one bill edge.
            if (!billNode.getSNodes().containsKey(sBillId)) {
                BFRowLinkUpNode sBillNode = allBillNodes.get(sBillId);
                billNode.getSNodes().put(sBillId, sBillNode);
            }
        }
        
        // A row node with no sources appeared only as the source of another row, because no loaded
        // tracker row names it as a target. It borrows its bill's source links instead. Those
        // entries point at bill-level nodes, so above this point the graph continues at bill
        // granularity.
        for (Entry<BFRowId, BFRowLinkUpNode> node : allNodes.entrySet()) {
            if (node.getValue().getSNodes().isEmpty()) {
                BFRowId rowId = node.getKey();
                BFRowId billId = new BFRowId(rowId.getMainTableId(), rowId.getBillId(), rowId.getMainTableId(), rowId.getBillId());
                BFRowLinkUpNode billNode = allBillNodes.get(billId);
                if (billNode != null) {
                    node.getValue().getSNodes().putAll(billNode.getSNodes());
                }
            }
        }
        
        List<BFRowLinkUpNode> myNodes = new ArrayList<>(16);
        // Fresh nodes are made for the requested rows instead of reusing allNodes entries. Each
        // requested row is therefore returned with its own direct source only, even if the row
        // also appears elsewhere in the loaded chain.
        for (BFRow myRow : myEntryBFRows) {
            BFRowId myRowId = myRow.getId();
            BFRowLinkUpNode myNode = new BFRowLinkUpNode(myRowId);
            
            BFRowId sRowId = myRow.getSId();
            BFRowLinkUpNode sNode = allNodes.get(sRowId);
            // The source row is missing from allNodes when no loaded tracker row targets it or
            // names it as a source. A stand-alone node is made for it and given its bill's source
            // links, if that bill has any.
            if (sNode == null) {
                sNode = new BFRowLinkUpNode(sRowId);
                
                BFRowId sBillId = new BFRowId(sRowId.getMainTableId(), sRowId.getBillId(), sRowId.getMainTableId(), sRowId.getBillId());
                BFRowLinkUpNode sBillNode = allBillNodes.get(sBillId);
                if (sBillNode != null) {
                    sNode.getSNodes().putAll(sBillNode.getSNodes());
                }
            }

            if (!myNode.getSNodes().containsKey(sRowId)) {
                myNode.getSNodes().put(sRowId, sNode);
            }
            myNodes.add(myNode);
        }

        return myNodes;
    }

    /**
     * 加载单据的上联关系节点，上联关系为源到单据的关系。
     * 
     * 根据返回的链路树节点，可以构建出链路树或链路图。
     * 
     * @param entityNumber 单据实体的编号。
     * @param billIds 单据实体的ID列表。
     * @return 链路关系节点项。
     */
    public Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds, boolean onlyDirtSource) {
        // Gives bill-level link rows only. With onlyDirtSource true these are the direct sources;
        // otherwise the chain is followed for up to 100 rounds.
        List<BFRow> allRows = loadBillLinkUp(entityNumber, billIds, onlyDirtSource);
        
        // Every row id here is bill-level, so each node stands for a whole bill.
        Map<BFRowId, BFRowLinkUpNode> allNodes = new HashMap<>(allRows.size() * 2);
        for (BFRow row : allRows) {
            BFRowId rowId = row.getId();
            BFRowLinkUpNode node = allNodes.get(rowId);
            if (node == null) {
                node = new BFRowLinkUpNode(rowId);
                allNodes.put(rowId, node);
            }

            BFRowId sRowId = row.getSId();
            BFRowLinkUpNode sNode = allNodes.get(sRowId);
            if (sNode == null) {
                sNode = new BFRowLinkUpNode(sRowId);
                allNodes.put(sRowId, sNode);
            }
        }

        // 建立节点的上下游关系
        for (BFRow row : allRows) {
            // Both ends were registered in the previous loop, and containsKey keeps duplicate bill
            // links from adding a second edge.
            BFRowLinkUpNode node = allNodes.get(row.getId());
            
            if (!node.getSNodes().containsKey(row.getSId())) {
                BFRowLinkUpNode sNode = allNodes.get(row.getSId());
                node.getSNodes().put(row.getSId(), sNode);
            }
        }

        // Input bills are matched by rebuilding their bill-level ids from the entity's main table
        // id.
        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long mainTableId = mainTableDefine.getTableId();
        
        Map<Long, BFRowLinkUpNode> myNodes = new HashMap<>(billIds.length);
        for (Long billId : billIds) {
            BFRowId myRowId = new BFRowId(mainTableId, billId, mainTableId, billId);
            BFRowLinkUpNode myNode = allNodes.get(myRowId);
            // A bill with no upstream link has no node. It is left out of the map rather than
            // mapped to an empty node.
            if (myNode != null) {
                myNodes.put(billId, myNode);
            }
        }

        return myNodes;
    }

    /**
     * 加载节点的数据关联关系，使用节点实体编号，节点ID，生成数据关联关系的链接项。
     * 
     * @param entityNumber
     *            节点的主实体数据编号。
     * @param entryKey
     *            节点所在的表标识，为空时节点的未分录。
     * @param entryIds
     *            节点的ID，如果节点为分录，则节点ID为分录行的主键。
     * @return 返回单据的源跟踪行项。
     */
    public List<BFRow> loadSourceRowIds(String entityNumber, String entryKey, Long[] entryIds) {
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new ArrayList<>();
        }
        // 根据实体ID查询单据的关联关系行列表
        List<BFRow> myEntryBFRows = readEntryBFRows(entityNumber, entryKey, entryIds);

        // The source ids of the requested rows start the upstream walk.
        List<BFRowId> srcBFRowIds = new ArrayList<>(16);
        for (BFRow row : myEntryBFRows) {
            srcBFRowIds.add(row.getSId());
        }

        List<BFRow> srcEntryBFRows = loadSourceRowIds(srcBFRowIds);

        // The requested rows come first, followed by the rows of all upstream bills; the two lists
        // are concatenated as they are.
        List<BFRow> allEntryBFRows = new ArrayList<>();
        allEntryBFRows.addAll(myEntryBFRows);
        allEntryBFRows.addAll(srcEntryBFRows);

        return allEntryBFRows;
    }

    /**
     * 加载指定源单据行所在单据及其上游单据的关联关系行项。
     * 
     * @param entryRowIds
     *        源单据行ID列表。
     * @return 返回源关联关系行项列表。
     */
    public List<BFRow> loadSourceRowIds(List<BFRowId> entryRowIds) {
        // allSrcBillIds is the visited set of every bill reached, keyed by main table id.
        // srcBillIds holds only the bills first reached in the latest round, and it drives the
        // next query.
        Map<Long, HashSet<Long>> allSrcBillIds = new HashMap<>(10);
        Map<Long, HashSet<Long>> srcBillIds = new HashMap<>(10);

        for (BFRowId entryRowId : entryRowIds) {
            // putBillId returns true only for a bill not seen before. Each bill therefore enters
            // the frontier once, even when many rows point at it.
            if (putBillId(allSrcBillIds, entryRowId)) {
                putBillId(srcBillIds, entryRowId);
            }
        }

        int count = 0;
        // Walks upstream one round at a time: each round asks the bill tracker for the direct
        // sources of the frontier bills. Example: the given rows lie in bill A and A was made from
        // X. Round one finds X, round two finds nothing, and A and X end up visited. The walk also
        // stops after 100 rounds.
        while (srcBillIds.size() > 0 && count < 100) {
            count++;
            List<BFRowId> allBillRowIds = new ArrayList<>();
            for (Entry<Long, HashSet<Long>> entry : srcBillIds.entrySet()) {
                Long mainTableId = entry.getKey();
                Long[] billIds = entry.getValue().toArray(new Long[entry.getValue().size()]);
                List<BFRowId> billRowIds = readUpBillBFRowIds(mainTableId, billIds);
                allBillRowIds.addAll(billRowIds);
            }

            // The frontier is cleared before it is refilled, so the next round queries only the
            // bills reached for the first time.
            srcBillIds.clear();

            for (BFRowId billRowId : allBillRowIds) {
                // readUpBillBFRowIds puts the main table id in the table-id slot, so getTableId
                // here is the source bill's main table id.
                if (putBillId(allSrcBillIds, billRowId.getTableId(), billRowId.getBillId())) {
                    putBillId(srcBillIds, billRowId.getTableId(), billRowId.getBillId());
                }
            }
        }

        // For each main table, reads the tracker rows whose target is a visited bill. These rows
        // carry entry-level source and target ids.
        List<BFRow> allEntryRows = new ArrayList<>();
        for (Entry<Long, HashSet<Long>> entry : allSrcBillIds.entrySet()) {
            Long mainTableId = entry.getKey();
            Long[] billIds = entry.getValue().toArray(new Long[entry.getValue().size()]);
            List<BFRow> entryRows = readEntryBFRows(mainTableId, billIds);
            allEntryRows.addAll(entryRows);
        }

        return allEntryRows;
    }

    /**
     * 加载节点的下联关系节点，下联关系为节点到目标的关系。
     * 
     * 使用节点实体编号，节点ID，生成返回链路图的根节点。
     * 
     * @param entityNumber
     *            节点的主实体数据编号。
     * @param entryKey
     *            节点所在的表标识，为null时节点的未分录。
     * @param entryIds
     *            节点的ID，如果节点为分录，则节点ID为分录行的主键。
     * @return 返回由链路树节点构建的链路图。
     */
    public List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] entryIds) {
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new ArrayList<>();
        }

        // Gives the rows whose target is any bill reached downstream from the requested ones. The
        // requested rows appear only as sources of these rows.
        List<BFRow> allEntryBFRows = loadTargetRowIds(entityNumber, entryKey, entryIds);

        // In this graph each source node holds its targets in getTNodes.
        Map<BFRowId, BFRowLinkDownNode> allNodes = new HashMap<>();
        for (BFRow entryRow : allEntryBFRows) {
            // 创建源单据的链路树下联节点项
            BFRowId sRowId = entryRow.getSId();
            // The source end of each link gets a node, so requested rows that are only sources
            // still get one.
            if (!allNodes.containsKey(sRowId)) {
                BFRowLinkDownNode node = new BFRowLinkDownNode(sRowId);
                allNodes.put(sRowId, node);
            }

            // 创建当前源单据下联的目标单据的链路树节点项
            BFRowId rowId = entryRow.getId();
            // Target rows get nodes too, so the next loop can hang them under their sources; a row
            // that is both target and source shares one node.
            if (!allNodes.containsKey(rowId)) {
                BFRowLinkDownNode node = new BFRowLinkDownNode(rowId);
                allNodes.put(rowId, node);
            }
        }

        // 建立节点的上下游关系
        for (BFRow entryRow : allEntryBFRows) {
            // Both ids were registered in the previous loop, so neither lookup returns null.
            BFRowLinkDownNode node = allNodes.get(entryRow.getId());
            BFRowLinkDownNode sNode = allNodes.get(entryRow.getSId());
            if (!sNode.getTNodes().containsKey(entryRow.getId())) {
                sNode.getTNodes().put(entryRow.getId(), node);
            }
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long mainTableId = mainTableDefine.getTableId();
        TableDefine tableDefine = mainTableDefine;
        boolean checkEntryId = false;
        // With an entry key, the matching also needs the entry table id, because row ids of
        // different tables can share a main table.
        if (StringUtils.isNotBlank(entryKey)) {
            checkEntryId = true;
            tableDefine = reader.loadTableDefine(entityNumber, entryKey);
        }
        
        // Deduplicated set of the requested ids, used for the membership tests below.
        HashSet<Long> myEntryIds = new HashSet<>();
        for (Long entryId : entryIds) {
            if (!myEntryIds.contains(entryId)) {
                myEntryIds.add(entryId);
            }
        }

        List<BFRowLinkDownNode> myNodes = new ArrayList<>();
        // Iterates over all nodes, so the result follows hash-map order, not the input order. With
        // a blank entryKey every row node of a requested bill matches, so one bill can give
        // several nodes. A requested row that no target row names as its source is not in allNodes
        // and is left out.
        for (Entry<BFRowId, BFRowLinkDownNode> item : allNodes.entrySet()) {
            BFRowId rowId = item.getKey();
            BFRowLinkDownNode node = item.getValue();
            // Nodes of other entities are skipped first.
            if (rowId.getMainTableId().compareTo(mainTableId) != 0) {
                continue;
            }
            if (!checkEntryId) {
                if (myEntryIds.contains(rowId.getBillId())) {
                    myNodes.add(node);
                }
            } else {
                if (rowId.getTableId().compareTo(tableDefine.getTableId()) == 0 && myEntryIds.contains(rowId.getEntryId())) {
                    myNodes.add(node);
                }
            }
        }

        return myNodes;
    }

    /**
     * 加载单据的下联关系节点，下联关系为单据到目标的关系。
     * 
     * @param entityNumber
     *            单据实体的编号。
     * @param billIds
     *            单据实体的ID列表。
     * @return 节点项下联关系的链路关系节点项。
     */
    public Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds, boolean onlyDirtTarget) {
        // Gives bill-level link rows. With onlyDirtTarget true only the direct targets are kept;
        // otherwise the walk repeats for up to 100 rounds.
        List<BFRow> allRows = loadBillLinkDown(entityNumber, billIds, onlyDirtTarget);
        
        Map<BFRowId, BFRowLinkDownNode> allNodes = new HashMap<>(allRows.size() * 2);
        for (BFRow row : allRows) {
            BFRowId sRowId = row.getSId();
            
            // Source bills get nodes first, so the requested bills, which appear only as sources,
            // are registered.
            BFRowLinkDownNode sNode = allNodes.get(sRowId);
            if (sNode == null) {
                sNode = new BFRowLinkDownNode(sRowId);
                allNodes.put(sRowId, sNode);
            }
            
            // 创建当前源单据下联的目标单据的链路树节点项
            BFRowId rowId = row.getId();
            BFRowLinkDownNode node = allNodes.get(rowId);
            if (node == null) {
                node = new BFRowLinkDownNode(rowId);
                allNodes.put(rowId, node);
            }
        }
        
        // 建立节点项下联的链路关系
        for (BFRow row : allRows) {
            // Links the source to the target; both nodes exist from the first loop.
            BFRowLinkDownNode node = allNodes.get(row.getSId());
            
            if (!node.getTNodes().containsKey(row.getId())) {
                BFRowLinkDownNode tNode = allNodes.get(row.getId());
                node.getTNodes().put(row.getId(), tNode);
            }
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long mainTableId = mainTableDefine.getTableId();
        
        Map<Long, BFRowLinkDownNode> myNodes = new HashMap<>(billIds.length);
        for (Long billId : billIds) {
            BFRowId myRowId = new BFRowId(mainTableId, billId, mainTableId, billId);
            // A bill with no downstream link has no node and is left out.
            BFRowLinkDownNode myNode = allNodes.get(myRowId);
            if (myNode != null) {
                myNodes.put(billId, myNode);
            }
        }

        return myNodes;
    }

    /**
     * 加载节点的数据关联关系，使用节点实体编号，节点ID，生成数据关联关系的下关联链接项的。
     * 
     * @param entityNumber
     *            节点的主实体数据编号。
     * @param entryKey
     *            节点所在的表标识，为空时节点的未分录。
     * @param entryIds
     *            节点的ID，如果节点为分录，则节点ID为分录行的主键。
     * @return 返回节点的目标跟踪行项。
     */
    public List<BFRow> loadTargetRowIds(String entityNumber, String entryKey, Long[] entryIds) {
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new ArrayList<>();
        }

        // Entry ids are turned into the ids of the bills that hold them, because the bill tracker
        // works per bill. With a blank entryKey the ids are used as bill ids.
        HashSet<Long> myBillIds = readBillIds(entityNumber, entryKey, entryIds);

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long myMainTableId = mainTableDefine.getTableId();

        // Gives the direct target bills of the requested bills. They are found by FSBillId in the
        // bill tracker and kept only when FSTableId is this entity's main table.
        List<BFRowId> targetBillRowIds = readDownBillBFRowIds(myMainTableId, myBillIds.toArray(new Long[myBillIds.size()]));

        // Uses the same visited-set and frontier scheme as loadSourceRowIds, walking downstream.
        // The requested bills themselves are not put into the visited set.
        Map<Long, HashSet<Long>> allTgtBillIds = new HashMap<>();
        Map<Long, HashSet<Long>> tgtBillIds = new HashMap<>();

        for (BFRowId rowId : targetBillRowIds) {
            if (putBillId(allTgtBillIds, rowId)) {
                putBillId(tgtBillIds, rowId);
            }
        }

        int count = 0;
        // Stops when a round reaches no new bill, or after 100 rounds.
        while (tgtBillIds.size() > 0 && count < 100) {
            count++;
            List<BFRowId> allBillRowIds = new ArrayList<>();
            for (Entry<Long, HashSet<Long>> entry : tgtBillIds.entrySet()) {
                Long mainTableId = entry.getKey();
                Long[] billIds = entry.getValue().toArray(new Long[entry.getValue().size()]);
                List<BFRowId> billRowIds = readDownBillBFRowIds(mainTableId, billIds);
                allBillRowIds.addAll(billRowIds);
            }

            tgtBillIds.clear();

            for (BFRowId billRowId : allBillRowIds) {
                if (putBillId(allTgtBillIds, billRowId.getTableId(), billRowId.getBillId())) {
                    putBillId(tgtBillIds, billRowId.getTableId(), billRowId.getBillId());
                }
            }
        }

        // Reads the tracker rows that target each reached bill, from that target entity's own
        // tracker table. The rows give entry-level links, including the ones whose source is a
        // requested bill.
        List<BFRow> allEntryRows = new ArrayList<>();
        for (Entry<Long, HashSet<Long>> entry : allTgtBillIds.entrySet()) {
            Long mainTableId = entry.getKey();
            Long[] billIds = entry.getValue().toArray(new Long[entry.getValue().size()]);
            List<BFRow> entryRows = readEntryBFRows(mainTableId, billIds);
            allEntryRows.addAll(entryRows);
        }

        return allEntryRows;
    }

    /**
     * 查找与单据所有相关联的单据，已经与单据直接或间接发生关联关系的本单据或单据分录行的单据。
     * 
     * @param entityNumber
     *            单据实体的编号。
     * @param billIds
     *            单据实体的ID列表。
     * @return Map项的键为单据实体编号，键所指向的值为单据的ID列表。
     */
    public Map<String, HashSet<Long>> findLinkBills(String entityNumber, Long[] billIds) {
        if (StringUtils.isBlank(entityNumber) || billIds == null || billIds.length == 0) {
            return new HashMap<>();
        }

        // The upstream and downstream results are computed separately. A requested bill appears in
        // them only if a link cycle leads back to it.
        Map<String, HashSet<Long>> sourceBills = findSourceBills(entityNumber, billIds);

        Map<String, HashSet<Long>> targetBills = findTargetBills(entityNumber, billIds);

        // Insertion order puts the source entities ahead of any target entity that is not also a
        // source.
        Map<String, HashSet<Long>> linkBills = new LinkedHashMap<>();
        linkBills.putAll(sourceBills);
        // Both maps are keyed by entity number, so when the same entity appears upstream and
        // downstream, the downstream IDs are merged into the upstream ID set.
        for (Entry<String, HashSet<Long>> item : targetBills.entrySet()) {
            linkBills.computeIfAbsent(item.getKey(), k -> new HashSet<>()).addAll(item.getValue());
        }

        return linkBills;
    }

    /**
     * 查找与输入单据具有源/末源关系的单据，源/末源关系是指业务链中业务流转方向逆向的单据分录行。
     * 
     * @param entityNumber
     *        单据实体的编号。
     * @param billIds
     *        单据实体的ID列表。
     * @return 系统中符合条件的单据，Map项的键为单据实体编号，键所指向的值为单据的ID列表。
     */
    public Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        if (StringUtils.isBlank(entityNumber) || billIds == null || billIds.length == 0) {
            return new HashMap<>();
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long myMainTableId = mainTableDefine.getTableId();

        // Duplicate input ids are dropped, so each bill is queried once.
        HashSet<Long> myBillIds = new HashSet<>();
        for (Long billId : billIds) {
            if (!myBillIds.contains(billId)) {
                myBillIds.add(billId);
            }
        }
        if (myBillIds.size() == 0) {
            return new LinkedHashMap<>();
        }

        // Insertion order lists the entities in the order their first bill was reached, which
        // follows the round number.
        Map<Long, HashSet<Long>> allLinkBills = new LinkedHashMap<>();
        Map<Long, HashSet<Long>> srcBillIds = new HashMap<>();
        srcBillIds.put(myMainTableId, myBillIds);
        int count = 0;
        while (srcBillIds.size() > 0 && count < 100) {
            count++;
            List<BFRowId> allBillRowIds = new ArrayList<>();
            for (Entry<Long, HashSet<Long>> entry : srcBillIds.entrySet()) {
                // Gets the direct sources of each frontier group with one bill-tracker query per
                // main table.
                List<BFRowId> billRowIds = readUpBillBFRowIds(entry.getKey(), entry.getValue().toArray(new Long[entry.getValue().size()]));
                allBillRowIds.addAll(billRowIds);
            }

            srcBillIds.clear();

            for (BFRowId billRowId : allBillRowIds) {
                // A bill enters the frontier only the first time it is reached. This ends the walk
                // on a link cycle before the 100-round cap.
                if (putBillId(allLinkBills, billRowId.getTableId(), billRowId.getBillId())) {
                    putBillId(srcBillIds, billRowId.getTableId(), billRowId.getBillId());
                }
            }
        }

        Map<String, HashSet<Long>> linkBills = new LinkedHashMap<>();
        for (Entry<Long, HashSet<Long>> item : allLinkBills.entrySet()) {
            Long mainTableId = item.getKey();
            // Main table ids are turned into entity numbers; a table with no definition is
            // skipped.
            TableDefine tableDefine = reader.loadTableDefine(mainTableId);
            if (tableDefine != null) {
                // Keeps only the bills that still exist in the entity and drops entities with none
                // left, so tracker rows that point at missing bills do not reach the result.
                HashSet<Long> existBillIds = readExistsBillIds(tableDefine.getEntityNumber(), item.getValue().toArray(new Long[0]));
                if (!existBillIds.isEmpty()) {
                    linkBills.put(tableDefine.getEntityNumber(), existBillIds);
                }
            }
        }

        return linkBills;
    }

    /**
     * 查找与输入单据具有目标/末目标关系的单据，目标/末目标关系是指业务链中业务流转方向顺向的单据分录行。
     * 
     * @param entityNumber
     *            单据实体的编号。
     * @param billIds
     *            单据实体的ID列表。
     * @return 系统中符合条件的单据。Map项的键为单据实体编号，键所指向的值为单据的ID列表。
     */
    public Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        if (StringUtils.isBlank(entityNumber) || billIds == null || billIds.length == 0) {
            return new HashMap<>();
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long myMainTableId = mainTableDefine.getTableId();

        HashSet<Long> myBillIds = new HashSet<>();
        for (Long billId : billIds) {
            if (!myBillIds.contains(billId)) {
                myBillIds.add(billId);
            }
        }
        if (myBillIds.size() == 0) {
            return new LinkedHashMap<>();
        }

        Map<Long, HashSet<Long>> allLinkBills = new LinkedHashMap<>();
        Map<Long, HashSet<Long>> tgtBillIds = new HashMap<>();
        // The walk starts from the requested bills, but they enter the result only if a later
        // round reaches them again.
        tgtBillIds.put(myMainTableId, myBillIds);
        int count = 0;
        while (tgtBillIds.size() > 0 && count < 100) {
            count++;
            List<BFRowId> allBillRowIds = new ArrayList<>();
            for (Entry<Long, HashSet<Long>> entry : tgtBillIds.entrySet()) {
                // Gets the direct targets of each frontier group, keeping a row only when its
                // source table is that group's main table.
                List<BFRowId> billRowIds = readDownBillBFRowIds(entry.getKey(), entry.getValue().toArray(new Long[entry.getValue().size()]));
                allBillRowIds.addAll(billRowIds);
            }

            tgtBillIds.clear();

            // A bill new to allLinkBills goes into the next frontier; a bill already reached is
            // recorded once and not queried again.
            for (BFRowId billRowId : allBillRowIds) {
                if (putBillId(allLinkBills, billRowId.getTableId(), billRowId.getBillId())) {
                    putBillId(tgtBillIds, billRowId.getTableId(), billRowId.getBillId());
                }
            }
        }

        Map<String, HashSet<Long>> linkBills = new LinkedHashMap<>();
        for (Entry<Long, HashSet<Long>> item : allLinkBills.entrySet()) {
            Long mainTableId = item.getKey();
            TableDefine tableDefine = reader.loadTableDefine(mainTableId);
            if (tableDefine != null) {
                // Applies the same existence filter as findSourceBills.
                HashSet<Long> existBillIds = readExistsBillIds(tableDefine.getEntityNumber(), item.getValue().toArray(new Long[0]));
                if (!existBillIds.isEmpty()) {
                    linkBills.put(tableDefine.getEntityNumber(), existBillIds);
                }
            }
        }

        return linkBills;
    }

    /**
     * 查找源单据的直接下游目标单据中，关联到源单据的链路行。
     * 
     * @param entityNumber
     *            源单据实体的编号。
     * @param billIds
     *            源单据实体的ID列表。
     * @return 返回Map项，键为源单据ID，键所指向的值为源单据ID对应的链路行项目列表。
     */
    public Map<Long, List<BFRow>> findDirtTargetBills(String entityNumber, Long[] billIds) {
        Map<Long, List<BFRow>> result = new HashMap<>(16);

        // Deduplicated requested source bill ids, also used below to filter the rows.
        Set<Long> srcBillIds = new HashSet<>(10);
        for (Long billId : billIds) {
            srcBillIds.add(billId);
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long srcMainTableId = mainTableDefine.getTableId();

        // Direct target bills from the bill tracker; if there are none, the result is an empty
        // map.
        List<BFRowId> targetBillRowIds = readDownBillBFRowIds(srcMainTableId, srcBillIds.toArray(new Long[0]));
        if (targetBillRowIds.isEmpty()) {
            return result;
        }

        // 获取目标单据行有效范围
        Map<Long, HashSet<Long>> tgtBillIds = new HashMap<>();
        for (BFRowId rowId : targetBillRowIds) {
            putBillId(tgtBillIds, rowId);
        }

        // 获取脏数据
        for (Entry<Long, HashSet<Long>> entry : tgtBillIds.entrySet()) {
            // readBillBFRows reads bill-level rows from the target entity's tracker table.
            // Example: target bill T has rows sourced from bills 1 and 2 of this entity, and only
            // 1 was requested. One row is then added under key 1, and the row from bill 2 is
            // skipped.
            Set<BFRow> linkRows = readBillBFRows(entry.getKey(), entry.getValue().toArray(new Long[0]));
            for (BFRow linkRow : linkRows) {
                Long srcBillId = linkRow.getSId().getBillId();
                // Rows sourced from another entity are skipped even when their bill id equals a
                // requested id.
                if (Long.compare(srcMainTableId, linkRow.getSId().getMainTableId()) != 0) {
                    continue;
                }
                if (srcBillIds.contains(srcBillId)) {
                    if (!result.containsKey(srcBillId)) {
                        result.put(srcBillId, new ArrayList<>());
                    }
                    result.get(srcBillId).add(linkRow);
                }
            }
        }

        return result;
    }

    /**
     * 查找目的单据关联到直接上游源单的链路行。
     * 
     * @param entityNumber
     *            目的单据实体的编号。
     * @param billIds
     *            目的单据实体的ID列表。
     * @return 返回Map项，键为目的单据ID，键所指向的值为目的单据ID对应的链路行项目列表。
     */
    public Map<Long, List<BFRow>> findDirtSourceBills(String entityNumber, Long[] billIds) {
        if (StringUtils.isBlank(entityNumber) || billIds == null || billIds.length == 0) {
            return new HashMap<>(0);
        }

        // A null entryKey makes readEntryBFRows treat the ids as bill ids. The call returns every
        // tracker row whose target is one of these bills.
        List<BFRow> myEntryBFRows = readEntryBFRows(entityNumber, null, billIds);
        Map<Long, List<BFRow>> result = new HashMap<>(billIds.length);
        for (BFRow myRow : myEntryBFRows) {
            // Rows are grouped by their target bill id; a bill with no rows gets no key.
            List<BFRow> bfRows = result.computeIfAbsent(myRow.getId().getBillId(), s -> new ArrayList<>());
            bfRows.add(myRow);
        }

        return result;
    }

    /**
     * 加载节点的上联(源单据-目的单据)关系节点，上联关系为源到节点的关系。
     * 
     * @param entityNumber
     *            节点的主实体数据编号，不可为空。
     * @param entryKey
     *            节点所在的表标识，为null时节点的未分录。
     * @param entryIds
     *            节点的ID，如果节点为分录，则节点ID为分录行的主键。不可为空。
     * @return 返回由链路树节点构建的链路图，返回的节点对象只含有直接上联的节点关联关系。
     */
    public List<BFRowLinkUpNode> loadDirtLinkUpNodes(String entityNumber, String entryKey, Long[] entryIds) {
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new ArrayList<>();
        }

        // Reads only the requested rows' own tracker rows; no upstream walk is made.
        List<BFRow> myEntryBFRows = readEntryBFRows(entityNumber, entryKey, entryIds);

        List<BFRowLinkUpNode> myNodes = new ArrayList<>(16);
        // Makes one node per tracker row, holding only its direct source. A row with several
        // sources therefore yields several nodes with the same id.
        for (BFRow myRow : myEntryBFRows) {
            BFRowId myRowId = myRow.getId();
            BFRowLinkUpNode myNode = new BFRowLinkUpNode(myRowId);

            BFRowId sRowId = myRow.getSId();
            BFRowLinkUpNode sNode = new BFRowLinkUpNode(sRowId);
            if (!myNode.getSNodes().containsKey(sRowId)) {
                myNode.getSNodes().put(sRowId, sNode);
            }

            myNodes.add(myNode);
        }

        return myNodes;
    }

    /**
     * 加载节点的下联(源单据-目的单据)关系节点，下联关系为节点到目标的关系。
     * 
     * @param entityNumber
     *            节点的主实体数据编号，不可为空，不可为null
     * @param entryKey
     *            节点所在的表标识，为null时说明节点为未分录节点。
     * @param entryIds
     *            节点的ID，不可为空。
     *            如果节点为分录，则节点ID为分录行的主键。
     * @return 返回由链路树节点构建的链路图，返回的节点对象只包含直接下联的节点关联关系。
     */
    public List<BFRowLinkDownNode> loadDirtLinkDownNodes(String entityNumber, String entryKey, Long[] entryIds) {
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new ArrayList<>();
        }

        // Entry ids become bill ids, because the bill tracker is keyed by bill.
        HashSet<Long> myBillIds = readBillIds(entityNumber, entryKey, entryIds);

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long myMainTableId = mainTableDefine.getTableId();

        // Direct targets only; no further rounds are run.
        List<BFRowId> targetBillRowIds = readDownBillBFRowIds(myMainTableId, myBillIds.toArray(new Long[myBillIds.size()]));

        // 获取所有关联分录
        Map<Long, HashSet<Long>> tgtBillIds = new HashMap<>();
        for (BFRowId rowId : targetBillRowIds) {
            putBillId(tgtBillIds, rowId);
        }
        List<BFRow> allEntryBFRows = new ArrayList<>();
        // Reads every tracker row of these target bills. That includes rows sourced from other
        // bills, which the filter below drops.
        for (Entry<Long, HashSet<Long>> entry : tgtBillIds.entrySet()) {
            Long mainTableId = entry.getKey();
            Long[] billIds = entry.getValue().toArray(new Long[entry.getValue().size()]);
            List<BFRow> entryRows = readEntryBFRows(mainTableId, billIds);
            allEntryBFRows.addAll(entryRows);
        }


        TableDefine tableDefine = mainTableDefine;
        boolean checkEntryId = false;
        if (StringUtils.isNotBlank(entryKey)) {
            checkEntryId = true;
            tableDefine = reader.loadTableDefine(entityNumber, entryKey);
        }
        
        HashSet<Long> myEntryIds = new HashSet<>();
        for (Long entryId : entryIds) {
            if (!myEntryIds.contains(entryId)) {
                myEntryIds.add(entryId);
            }
        }

        List<BFRowLinkDownNode> myNodes = new ArrayList<>();
        // A row is kept when its source lies in this entity and matches either a requested bill
        // (blank entryKey) or a requested row of the entry table (otherwise).
        for (BFRow entryRow : allEntryBFRows) {
            BFRowId sRowId = entryRow.getSId();
            if (sRowId.getMainTableId().compareTo(myMainTableId) != 0) {
                continue;
            }
            if (!checkEntryId) {
                if (!myEntryIds.contains(sRowId.getBillId())) {
                    continue;
                }
            } else {
                if (sRowId.getTableId().compareTo(tableDefine.getTableId()) != 0) {
                    continue;
                }
                if (!myEntryIds.contains(sRowId.getEntryId())) {
                    continue;
                }
            }

            BFRowId tRowId = entryRow.getId();

            // Makes one node per kept row, holding a single target. A source row linked to three
            // target rows therefore yields three nodes.
            BFRowLinkDownNode myNode = new BFRowLinkDownNode(sRowId);
            BFRowLinkDownNode tNode = new BFRowLinkDownNode(tRowId);
            myNode.getTNodes().put(tRowId, tNode);

            myNodes.add(myNode);
        }

        return myNodes;
    }

    /**
     * 加载单据的上联(源单据-目的单据)关系行，上联关系为源到单据的关系。
     * 
     * @param entityNumber 单据实体的编号。
     * @param billIds 单据实体的ID列表，不能为空。
     * @param onlyDirtSource 为true时只加载直接上游的关系行
     * @return 返回单据级的上联关系行列表。
     */
    public List<BFRow> loadBillLinkUp(String entityNumber, Long[] billIds, boolean onlyDirtSource) {
        if (StringUtils.isBlank(entityNumber) || billIds == null || billIds.length == 0) {
            return new ArrayList<>(0);
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long mainTableId = mainTableDefine.getTableId();
        // The first hop reads the shared bill tracker by FTBillId and keeps the rows that target
        // this entity's main table.
        List<BFRow> rows = readUpBillBFRows(mainTableId, billIds);
        List<BFRow> allRows = new ArrayList<>(rows);
        if (!onlyDirtSource) {
            int count = 0;
            // Each later hop takes the sources of the previous hop's rows, grouped by source main
            // table. Its rows replace the previous hop's rows in rows and are appended to allRows.
            // The loop ends when a hop returns no rows or after 100 hops.
            while (!rows.isEmpty() && count < 100) {
                // 循环加载溯源对象
                count++;
                Map<Long, List<Long>> srcBillIds = new HashMap<>(2);
                for (BFRow row : rows) {
                    List<Long> list = srcBillIds.computeIfAbsent(row.getSId().getMainTableId(), s -> new ArrayList<>(rows.size()));
                    list.add(row.getSId().getBillId());
                }
                rows.clear();
                // 顺序遍历溯源值
                for (Entry<Long, List<Long>> entry : srcBillIds.entrySet()) {
                    Long tableId = entry.getKey();
                    Long[] ids = entry.getValue().toArray(new Long[0]);
                    // These hops read each bill's own entity tracker table through readBillBFRows,
                    // not the shared bill tracker. An entity whose link set has no tracker table
                    // adds no rows.
                    rows.addAll(readBillBFRows(tableId, ids));
                }

                allRows.addAll(rows);
            }
        }

        return allRows;
    }

    /**
     * 加载单据的下联(源单据-目的单据)关系行，下联关系为单据到目标的关系。
     * 
     * @param entityNumber 单据实体的编号。
     * @param billIds 单据实体的ID列表，不能为空。
     * @param onlyDirtTarget 为true时只加载直接下游的关系行
     * @return 返回单据级的下联关系行列表。
     */
    public List<BFRow> loadBillLinkDown(String entityNumber, Long[] billIds, boolean onlyDirtTarget) {
        if (StringUtils.isBlank(entityNumber) || billIds == null || billIds.length == 0) {
            return new ArrayList<>(0);
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long mainTableId = mainTableDefine.getTableId();
        // Direct targets from the shared bill tracker, kept only when the row's source table is
        // this entity's main table.
        List<BFRow> rows = readDownBillBFRows(mainTableId, billIds);
        List<BFRow> allRows = new ArrayList<>(rows);
        if (!onlyDirtTarget) {
            int count = 0;
            // Each hop queries by the previous hop's target bills, grouped by their main table,
            // and appends the new rows. Unlike loadBillLinkUp, every hop uses the shared bill
            // tracker. The loop ends when a hop finds nothing or after 100 hops.
            while (!rows.isEmpty() && count < 100) {
                // 循环加载末溯源对象
                count++;
                Map<Long, List<Long>> targetBillIds = new HashMap<>(2);
                for (BFRow row : rows) {
                    List<Long> list = targetBillIds.computeIfAbsent(row.getId().getMainTableId(), s -> new ArrayList<>(rows.size()));
                    list.add(row.getId().getBillId());
                }
                rows.clear();
                // 顺序遍历末溯源值
                for (Entry<Long, List<Long>> entry : targetBillIds.entrySet()) {
                    Long tableId = entry.getKey();
                    Long[] ids = entry.getValue().toArray(new Long[0]);
                    rows.addAll(readDownBillBFRows(tableId, ids));
                }

                allRows.addAll(rows);
            }
        }

        return allRows;
    }

    /**
     * 判断单据是否已被下游单据关联。
     * 
     * @param entityNumber
     *            源查询单据实体编号。
     * @param billId
     *            源查询单据实体ID。
     * @return 返回指定单据是否已被下游单据关联。
     */
    public boolean isPush(String entityNumber, Long billId) {
		// An empty entry key makes the three-argument form treat billId as a bill id.
		return isPush(entityNumber, "", billId);

    }

    /**
     * 判断单据的分录是否已被相关单据关联。
     * 
     * 先查询单据的直接目标单据，如果没有，则说明数据未被引用或下推，
     * 否则，再依次查询每个目标单据的链路行是否关联到指定的单据或分录。
     * 
     * @param entityNumber
     *            源查询单据实体编号。
     * @param entryKey
     *            源查询单据分录标识。
     * @param entryId
     *            源查询单据分录ID。
     * @return 返回指定单据分录是否已被相关单据关联。
     */
    public boolean isPush(String entityNumber, String entryKey, Long entryId) {
        boolean isEntry = StringUtils.isNotBlank(entryKey);

        // Finds the bill that holds the entry. If the entry is not found the set is empty, the
        // tracker query below returns nothing, and the result is false.
        HashSet<Long> myBillIds = readBillIds(entityNumber, entryKey, new Long[] { entryId });

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long myMainTableId = mainTableDefine.getTableId();

        // A cheap bill-level check comes first: with no direct target bill, nothing can reference
        // the data.
        List<BFRowId> targetBillRowIds = readDownBillBFRowIds(myMainTableId, myBillIds.toArray(new Long[myBillIds.size()]));
        if (targetBillRowIds.isEmpty()) {
            return false;
        }

        // Read only when isEntry is true, in which case it is set to the entry table id.
        Long myEntryTableId = 0L;
        if (isEntry) {
            TableDefine tableDefine = reader.loadTableDefine(entityNumber, entryKey);
            myEntryTableId = tableDefine.getTableId();
        }

        // 获取所有的目标单据
        Map<Long, HashSet<Long>> tgtBillIds = new HashMap<>();
        for (BFRowId rowId : targetBillRowIds) {
            putBillId(tgtBillIds, rowId);
        }

        for (Entry<Long, HashSet<Long>> entry : tgtBillIds.entrySet()) {
            Long targetMainTableId = entry.getKey();
            Long[] targetBillIds = entry.getValue().toArray(new Long[entry.getValue().size()]);

            // A bill search matches the main table id and the bill id; an entry search matches the
            // entry table id and the entry id. In the bill case myBillIds holds just the input id,
            // so iterator().next() returns it.
            Long searchTableId = isEntry ? myEntryTableId : myMainTableId;
            Long searchId = isEntry ? entryId : myBillIds.iterator().next();
            // Returns at the first target entity whose tracker holds a matching row; the entities
            // after it are not queried.
            boolean existEntryTracker = isExistsEntryTracker(searchTableId, searchId, isEntry, targetMainTableId, targetBillIds);
            if (existEntryTracker) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns bill-level ids of the direct source bills of the given target bills, read from the
     * shared bill tracker on the basedata route. The query filters by bill id alone, so a row is
     * kept only when FTTableId equals mainTableId. Each kept row becomes an id whose main table
     * and table slots both hold FSTableId.
     */
    private List<BFRowId> readUpBillBFRowIds(final Long mainTableId, Long[] billIds) {
        if (billIds == null || billIds.length == 0) {
            return new ArrayList<>();
        }
        SqlBuilder sBuilder = new SqlBuilder();
        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append("SELECT FSTableId, FSBillId, FTTableId ");
        sBuilder.append("FROM T_BOTP_BillTracker ");

        sBuilder.append("WHERE ");
        // A single id uses one bound named parameter. Several ids go through appendIn, and params
        // then stays empty.
        if (billIds.length == 1) {
            sBuilder.append("FTBillId = ? ");
            params.add(new SqlParameter(FTBILLID, java.sql.Types.BIGINT, billIds[0]));
        } else {
            sBuilder.appendIn("FTBillId", billIds);
        }

        // Attaches the collected parameters to the builder. This must run after the single-id
        // parameter has been added.
        sBuilder.append(" ", params.toArray(new Object[params.size()]));

        ResultSetHandler<List<BFRowId>> action = new ResultSetHandler<List<BFRowId>>() {
            public List<BFRowId> handle(ResultSet rs) throws SQLException {
                List<BFRowId> rowIds = new ArrayList<>(16);
                while (rs.next()) {
                    Long sTableId = rs.getLong(1);
                    Long sBillId = rs.getLong(2);
                    Long tTableId = rs.getLong(3);

                    if (Long.compare(tTableId, mainTableId) == 0) {
                        BFRowId rowId = new BFRowId(sTableId, sBillId, sTableId, sBillId);
                        rowIds.add(rowId);
                    }
                }
                return rowIds;
            }
        };
        return DB.query(DBRoute.basedata, sBuilder, action);
    }

    /**
     * Works like readUpBillBFRowIds but returns each link as a BFRow with bill-level source and
     * target ids, so callers can see which target bill each source belongs to.
     */
    private List<BFRow> readUpBillBFRows(final Long mainTableId, Long[] billIds) {
        if (billIds == null || billIds.length == 0) {
            return new ArrayList<>();
        }
        SqlBuilder sBuilder = new SqlBuilder();
        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append("SELECT FSTableId, FSBillId, FTTableId, FTBillId ");
        sBuilder.append("FROM T_BOTP_BillTracker ");

        sBuilder.append("WHERE ");
        if (billIds.length == 1) {
            sBuilder.append("FTBillId = ? ");
            params.add(new SqlParameter(FTBILLID, java.sql.Types.BIGINT, billIds[0]));
        } else {
            sBuilder.appendIn("FTBillId", billIds);
        }

        sBuilder.append(" ", params.toArray(new Object[params.size()]));

        ResultSetHandler<List<BFRow>> action = new ResultSetHandler<List<BFRow>>() {
            public List<BFRow> handle(ResultSet rs) throws SQLException {
                List<BFRow> tmpRows = new ArrayList<>(16);
                while (rs.next()) {
                    Long sTableId = rs.getLong(1);
                    Long sBillId = rs.getLong(2);
                    Long tTableId = rs.getLong(3);
                    Long tBillId = rs.getLong(4);

                    // Same main-table filter: a row for another entity's bill that has the same id
                    // is dropped.
                    if (Long.compare(tTableId, mainTableId) == 0) {
                        BFRowId sRowId = new BFRowId(sTableId, sBillId, sTableId, sBillId);
                        BFRowId rowId = new BFRowId(tTableId, tBillId, tTableId, tBillId);
                        BFRow row = new BFRow();
                        row.setSId(sRowId);
                        row.setId(rowId);
                        tmpRows.add(row);
                    }
                }
                return tmpRows;
            }
        };

        return DB.query(DBRoute.basedata, sBuilder, action);
    }

    /**
     * Downstream counterpart of readUpBillBFRowIds. It queries by FSBillId, keeps rows whose
     * FSTableId equals mainTableId, and returns bill-level ids of the target bills with FTTableId
     * in both table slots.
     */
    private List<BFRowId> readDownBillBFRowIds(final Long mainTableId, Long[] billIds) {
        if (billIds == null || billIds.length == 0) {
            return new ArrayList<>();
        }

        SqlBuilder sBuilder = new SqlBuilder();

        List<SqlParameter> params = new ArrayList<>(16);
        sBuilder.append("SELECT FSTableId, FTTableId, FTBillId ");
        sBuilder.append("FROM T_BOTP_BillTracker ");

        sBuilder.append("WHERE ");
        // The single-id and multi-id paths work as in readUpBillBFRowIds, with the filter on the
        // source column.
        if (billIds.length == 1) {
            sBuilder.append("FSBillId = ? ");
            params.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, billIds[0]));
        } else {
            sBuilder.appendIn("FSBillId", billIds);
        }
        sBuilder.append(" ", params.toArray(new Object[params.size()]));

        ResultSetHandler<List<BFRowId>> action = new ResultSetHandler<List<BFRowId>>() {
            public List<BFRowId> handle(ResultSet rs) throws SQLException {
                List<BFRowId> rowIds = new ArrayList<>(16);
                while (rs.next()) {
                    Long sTableId = rs.getLong(1);
                    Long tTableId = rs.getLong(2);
                    Long tBillId = rs.getLong(3);

                    if (Long.compare(sTableId, mainTableId) == 0) {
                        BFRowId rowId = new BFRowId(tTableId, tBillId, tTableId, tBillId);
                        rowIds.add(rowId);
                    }
                }
                return rowIds;
            }
        };

        return DB.query(DBRoute.basedata, sBuilder, action);
    }

    /**
     * Returns the downstream links of the given source bills as bill-level BFRows from the shared
     * bill tracker, keeping only sources in mainTableId.
     */
    private List<BFRow> readDownBillBFRows(final Long mainTableId, Long[] billIds) {
        if (billIds == null || billIds.length == 0) {
            return new ArrayList<>();
        }

        SqlBuilder sBuilder = new SqlBuilder();

        List<SqlParameter> params = new ArrayList<>(16);
        sBuilder.append("SELECT FSTableId, FSBillId, FTTableId, FTBillId ");
        sBuilder.append("FROM T_BOTP_BillTracker ");

        sBuilder.append("WHERE ");
        if (billIds.length == 1) {
            sBuilder.append("FSBillId = ? ");
            params.add(new SqlParameter(":FSBillId", java.sql.Types.BIGINT, billIds[0]));
        } else {
            sBuilder.appendIn("FSBillId", billIds);
        }

        sBuilder.append(" ", params.toArray(new Object[params.size()]));

        ResultSetHandler<List<BFRow>> action = new ResultSetHandler<List<BFRow>>() {
            public List<BFRow> handle(ResultSet rs) throws SQLException {
                List<BFRow> tmpRows = new ArrayList<>(16);
                while (rs.next()) {
                    Long sTableId = rs.getLong(1);
                    Long sBillId = rs.getLong(2);
                    Long tTableId = rs.getLong(3);
                    Long tBillId = rs.getLong(4);

                    if (Long.compare(sTableId, mainTableId) == 0) {
                        BFRowId sRowId = new BFRowId(sTableId, sBillId, sTableId, sBillId);
                        BFRowId rowId = new BFRowId(tTableId, tBillId, tTableId, tBillId);
                        BFRow row = new BFRow();
                        row.setSId(sRowId);
                        row.setId(rowId);
                        tmpRows.add(row);
                    }
                }
                return tmpRows;
            }
        };

        return DB.query(DBRoute.basedata, sBuilder, action);
    }

    /**
     * Reads the tracker rows that target the given bills, from the tracker table of the bills' own
     * entity, and collapses each row to a bill-level source and target pair. mainTableId must
     * resolve to a table definition. An entity without a link set or tracker table gives an empty
     * set.
     */
    private Set<BFRow> readBillBFRows(final Long mainTableId, Long[] billIds) {
        if (billIds == null || billIds.length == 0) {
            return new HashSet<>(0);
        }
        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(mainTableId);
        String entityNumber = mainTableDefine.getEntityNumber();

        MainEntityType mainType = loadMainType(entityNumber);
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(entityNumber);

        // Checked before any SQL is built, because the table name comes from the link set.
        if (linkSet == null || StringUtils.isBlank(linkSet.getTrackerTable())) {
            return new HashSet<>(0);
        }

        StringBuilder sBuilder = new StringBuilder();
        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append("SELECT FSBillId, FSTableId, FTBillId, FTTableId ");
        sBuilder.append(FROM + linkSet.getTrackerTable() + " ");
        // Placeholders are written here by hand: one value uses '=', several use an IN list with
        // one parameter per id. Example: three ids give 'in (? ,?,?)' with parameters named
        // :FTBillId0, :FTBillId1 and :FTBillId2.
        if (billIds.length == 1) {
            sBuilder.append(WHEREFTBILLID);
            params.add(new SqlParameter(FTBILLID, java.sql.Types.BIGINT, billIds[0]));
        } else {
            sBuilder.append(WHEREFTBILLIDIN);
            params.add(new SqlParameter(FTBILLID0, java.sql.Types.BIGINT, billIds[0]));

            for (int i = 1; i < billIds.length; i++) {
                sBuilder.append(",?");
                params.add(new SqlParameter(":FTBillId" + String.valueOf(i), java.sql.Types.BIGINT, billIds[i]));
            }
            sBuilder.append(")");
        }

        ResultSetHandler<Set<BFRow>> action = new ResultSetHandler<Set<BFRow>>() {
            public Set<BFRow> handle(ResultSet rs) throws SQLException {
                Set<BFRow> rows = new HashSet<>(16);
                while (rs.next()) {
                    Long sBillId = rs.getLong(1);
                    Long sTableId = rs.getLong(2);

                    // Source tables may be entry tables, so they are mapped to their main table
                    // through the per-instance cache before the bill-level id is built.
                    Long sMainTableId = loadMainTableId(sTableId);

                    Long tBillId = rs.getLong(3);

                    BFRowId sRowId = new BFRowId(sMainTableId, sBillId, sMainTableId, sBillId);
                    // The target side takes mainTableId rather than FTTableId, since every row
                    // read here targets a bill of that entity.
                    BFRowId tRowid = new BFRowId(mainTableId, tBillId, mainTableId, tBillId);
                    BFRow row = new BFRow();
                    row.setSId(sRowId);
                    row.setId(tRowid);

                    rows.add(row);
                }
                return rows;
            }
        };

        // When a sharding hint applies to these bill ids, it is set for the query and closed in
        // finally, even if the query throws. Otherwise the query runs on the entity's route
        // without a hint.
        ShardingHintContext ctx = ShardingHinter.tryHint(mainType, billIds);
        if (ctx != null) {
            try {
                ctx.set();
                return DB.query(new DBRoute(mainType.getDBRouteKey()), sBuilder.toString(), params.toArray(new SqlParameter[params.size()]), action);
            } finally {
                ctx.close();
            }
        }
        return DB.query(new DBRoute(mainType.getDBRouteKey()), sBuilder.toString(), params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * Reads the tracker rows whose target is each given row of an entity. With a blank entryKey
     * the ids are bill ids and the main-table overload does the work. Otherwise the query filters
     * on the entry's table id and on FTId.
     */
    private List<BFRow> readEntryBFRows(String entityNumber, String entryKey, Long[] entryIds) {
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new ArrayList<>();
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(entityNumber, entityNumber);
        Long mainTableId = mainTableDefine.getTableId();

        if (StringUtils.isBlank(entryKey)) {
            return readEntryBFRows(mainTableId, entryIds);
        }

        MainEntityType mainType = loadMainType(entityNumber);
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(entityNumber);
        // An entity with no tracker table has no row links, so an empty list is returned.
        if (linkSet == null || StringUtils.isBlank(linkSet.getTrackerTable())) {
            return new ArrayList<>();
        }

        StringBuilder sBuilder = new StringBuilder();

        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append(SELECTFSBILLIDFSTABLEIDFSIDFTBILLIDFTTABLEIDFTID);
        sBuilder.append(FROM + linkSet.getTrackerTable() + " ");

        sBuilder.append("WHERE FTTableId = ? ");
        // FTTableId restricts the FTId match to rows of the given entry table.
        TableDefine tableDefine = reader.loadTableDefine(entityNumber, entryKey);
        params.add(new SqlParameter(":FTTableId", java.sql.Types.BIGINT, tableDefine.getTableId()));

        if (entryIds.length == 1) {
            sBuilder.append(" AND FTId = ? ");
            params.add(new SqlParameter(":FTId", java.sql.Types.BIGINT, entryIds[0]));
        } else {
            // Builds the IN list as in readBillBFRows, with one parameter per id.
            sBuilder.append(" AND FTId in (? ");
            params.add(new SqlParameter(":FTI{d0", java.sql.Types.BIGINT, entryIds[0]));
            for (int i = 1; i < entryIds.length; i++) {
                sBuilder.append(",?");
                params.add(new SqlParameter(":FTId0" + String.valueOf(i), java.sql.Types.BIGINT, entryIds[i]));
            }
            sBuilder.append(")");
        }

        ResultSetHandler<List<BFRow>> action = new ResultSetHandler<List<BFRow>>() {
            public List<BFRow> handle(ResultSet rs) throws SQLException {
                List<BFRow> rows = new ArrayList<>(16);
                while (rs.next()) {
                    Long sBillId = rs.getLong(1);
                    Long sTableId = rs.getLong(2);
                    Long sId = rs.getLong(3);
                    Long sMainTableId = loadMainTableId(sTableId);

                    Long tBillId = rs.getLong(4);
                    Long tTableId = rs.getLong(5);
                    Long tId = rs.getLong(6);

                    // Source ids keep the entry-level table and row from the tracker, with their
                    // main table looked up through the cache. Target ids keep this entity's main
                    // table id together with their own entry table and row.
                    BFRowId sRowId = new BFRowId(sMainTableId, sBillId, sTableId, sId);
                    BFRowId tRowid = new BFRowId(mainTableId, tBillId, tTableId, tId);
                    BFRow row = new BFRow();
                    row.setSId(sRowId);
                    row.setId(tRowid);

                    rows.add(row);
                }
                return rows;
            }
        };
        return DB.query(new DBRoute(mainType.getDBRouteKey()), sBuilder.toString(), params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * Reads every tracker row whose target bill is in billIds, from the tracker table of the
     * entity that owns mainTableId. It returns entry-level source and target ids.
     */
    private List<BFRow> readEntryBFRows(final Long mainTableId, Long[] billIds) {
        if (billIds == null || billIds.length == 0) {
            return new ArrayList<>();
        }
        ConvertDataService reader = new ConvertDataService();
        TableDefine mainTableDefine = reader.loadTableDefine(mainTableId);
        String entityNumber = mainTableDefine.getEntityNumber();

        MainEntityType mainType = loadMainType(entityNumber);
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(entityNumber);
        if (linkSet == null || StringUtils.isBlank(linkSet.getTrackerTable())) {
            return new ArrayList<>();
        }

        StringBuilder sBuilder = new StringBuilder();

        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append(SELECTFSBILLIDFSTABLEIDFSIDFTBILLIDFTTABLEIDFTID);
        sBuilder.append(FROM + linkSet.getTrackerTable() + " ");

        if (billIds.length == 1) {
            sBuilder.append(WHEREFTBILLID);
            params.add(new SqlParameter(FTBILLID, java.sql.Types.BIGINT, billIds[0]));
        } else {
            sBuilder.append(WHEREFTBILLIDIN);
            params.add(new SqlParameter(FTBILLID0, java.sql.Types.BIGINT, billIds[0]));

            for (int i = 1; i < billIds.length; i++) {
                sBuilder.append(",?");
                params.add(new SqlParameter(":FTBillId" + String.valueOf(i), java.sql.Types.BIGINT, billIds[i]));
            }
            sBuilder.append(")");
        }

        ResultSetHandler<List<BFRow>> action = new ResultSetHandler<List<BFRow>>() {
            public List<BFRow> handle(ResultSet rs) throws SQLException {
                List<BFRow> rows = new ArrayList<>(16);
                while (rs.next()) {
                    Long sBillId = rs.getLong(1);
                    Long sTableId = rs.getLong(2);
                    Long sId = rs.getLong(3);
                    Long sMainTableId = loadMainTableId(sTableId);

                    Long tBillId = rs.getLong(4);
                    Long tTableId = rs.getLong(5);
                    Long tId = rs.getLong(6);

                    BFRowId sRowId = new BFRowId(sMainTableId, sBillId, sTableId, sId);
                    BFRowId tRowid = new BFRowId(mainTableId, tBillId, tTableId, tId);
                    BFRow row = new BFRow();
                    row.setSId(sRowId);
                    row.setId(tRowid);

                    rows.add(row);
                }
                return rows;
            }
        };
        // Handles the sharding hint the same way as readBillBFRows.
        ShardingHintContext ctx = ShardingHinter.tryHint(mainType, billIds);
        if (ctx != null) {
            try {
                ctx.set();
                return DB.query(DBRoute.of(mainType.getDBRouteKey()), sBuilder.toString(), params.toArray(new SqlParameter[params.size()]),
                        action);
            } finally {
                ctx.close();
            }
        }
        return DB.query(new DBRoute(mainType.getDBRouteKey()), sBuilder.toString(), params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * Scans the tracker rows of the given target bills in the target entity's tracker table and
     * returns true on the first row whose source matches. An entry search compares FSTableId and
     * FSId. A bill search compares FSBillId and the source main table, found through
     * loadMainTableId.
     */
    private boolean isExistsEntryTracker(final Long srcSearchTableId, final Long srcSearchId, final boolean isSearchEntry,
            Long targetMainTableId, Long[] targetBillIds) {
        if (targetBillIds == null || targetBillIds.length == 0) {
            return false;
        }

        ConvertDataService reader = new ConvertDataService();
        TableDefine targetMainTableDefine = reader.loadTableDefine(targetMainTableId);
        String targetEntityNumber = targetMainTableDefine.getEntityNumber();

        MainEntityType targetMainType = loadMainType(targetEntityNumber);
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(targetEntityNumber);
        if (linkSet == null || StringUtils.isBlank(linkSet.getTrackerTable())) {
            return false;
        }

        StringBuilder sBuilder = new StringBuilder();

        List<SqlParameter> params = new ArrayList<>();
        sBuilder.append(SELECTFSBILLIDFSTABLEIDFSIDFTBILLIDFTTABLEIDFTID);
        sBuilder.append(FROM + linkSet.getTrackerTable() + " ");

        // Builds the IN list as in readBillBFRows, over the target bill ids.
        if (targetBillIds.length == 1) {
            sBuilder.append(WHEREFTBILLID);
            params.add(new SqlParameter(FTBILLID, java.sql.Types.BIGINT, targetBillIds[0]));
        } else {
            sBuilder.append(WHEREFTBILLIDIN);
            params.add(new SqlParameter(FTBILLID0, java.sql.Types.BIGINT, targetBillIds[0]));

            for (int i = 1; i < targetBillIds.length; i++) {
                sBuilder.append(",?");
                params.add(new SqlParameter(":FTBillId" + String.valueOf(i), java.sql.Types.BIGINT, targetBillIds[i]));
            }
            sBuilder.append(")");
        }

        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            public Boolean handle(ResultSet rs) throws SQLException {
                Boolean result = false;
                while (rs.next()) {
                    Long sBillId = rs.getLong(1);
                    Long sTableId = rs.getLong(2);
                    Long sId = rs.getLong(3);
                    Long sMainTableId = loadMainTableId(sTableId);

                    // Example: a search for entry row 7 of entry table 100 matches only a row with
                    // FSTableId 100 and FSId 7. A row naming another entry of the same bill does
                    // not count.
                    if (isSearchEntry) {
                        if (Long.compare(srcSearchTableId, sTableId) == 0) {
                            if (Long.compare(srcSearchId, sId) == 0) {
                                return true;
                            }
                        }
                    } else {
                        if (Long.compare(srcSearchTableId, sMainTableId) == 0) {
                            if (Long.compare(srcSearchId, sBillId) == 0) {
                                return true;
                            }
                        }
                    }
                }
                // No matching row, or no rows at all, gives false.
                return result;
            }
        };

        // The query is routed by the target entity, since the tracker table belongs to it.
        ShardingHintContext ctx = ShardingHinter.tryHint(targetMainType, targetBillIds);
        if (ctx != null) {
            try {
                ctx.set();
                return DB.query(new DBRoute(targetMainType.getDBRouteKey()), sBuilder.toString(), params.toArray(new SqlParameter[params.size()]), action);
            } finally {
                ctx.close();
            }
        }
        return DB.query(new DBRoute(targetMainType.getDBRouteKey()), sBuilder.toString(), params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * Returns the subset of billIds that the ORM still finds for the entity, querying only its id
     * field with an IN filter. A blank entity number or no ids gives an empty set.
     */
    private HashSet<Long> readExistsBillIds(String entityNumber, Long[] billIds) {
        if (StringUtils.isBlank(entityNumber)) {
            return new HashSet<>(0);
        }
        if (billIds == null || billIds.length == 0) {
            return new HashSet<>(0);
        }
        HashSet<Long> existBillIds = new HashSet<>(billIds.length);
        QFilter idfilter = new QFilter("id", "in", billIds);
        // try-with-resources closes the data set after reading, also when reading throws.
        try (DataSet dataSet = ORM.create().queryDataSet("BusinessFlowDataService.readExistsBillIds", entityNumber, "id", new QFilter[]{ idfilter })) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long billId = row.getLong("id");
                existBillIds.add(billId);
            }
        }

        return existBillIds;
    }

    /**
     * Maps entry or subentry row ids of an entity to the distinct ids of the bills that hold them.
     * When entryKey is blank or equals the entity number, the ids are already bill ids and are
     * only deduplicated. An unknown entryKey gives an empty set.
     */
    private HashSet<Long> readBillIds(String entityNumber, String entryKey, Long[] entryIds) {
        if (StringUtils.isBlank(entityNumber) || entryIds == null || entryIds.length == 0) {
            return new HashSet<>(0);
        }

        HashSet<Long> billIds = new HashSet<>();
        if (StringUtils.isBlank(entryKey) || entityNumber.equals(entryKey)) {
            for (Long entryId : entryIds) {
                if (!billIds.contains(entryId)) {
                    billIds.add(entryId);
                }
            }

            return billIds;
        }


        MainEntityType mainType = loadMainType(entityNumber);
        EntityType entity = mainType.getAllEntities().get(entryKey);
        if (entity == null) {
            return billIds;
        }

        List<String> selectFields = new ArrayList<>();
        // Only f0, the bill primary key, is read back; the entry key columns are selected
        // alongside it.
        selectFields.add(String.format("%s f0", mainType.getPrimaryKey().getName()));

        String entryPKFieldName = "";
        // A subentry is reached through its parent entry, so its filter path has three parts.
        // Example: main key P, entry E with key K, and subentry S with key Q give the fields 'P
        // f0', 'E.K f1', 'E.S.Q f2' and filter on E.S.Q. A plain entry E gives 'P f0', 'E.K f1'
        // and filters on E.K.
        if ((entity) instanceof SubEntryType) {
            EntityType parent = (EntityType) entity.getParent();

            selectFields.add(String.format("%s.%s f1", parent.getName(), parent.getPrimaryKey().getName()));

            entryPKFieldName = String.format("%s.%s.%s", parent.getName(), entity.getName(), entity.getPrimaryKey().getName());
            selectFields.add(entryPKFieldName + " f2");
        } else {
            entryPKFieldName = String.format("%s.%s", entity.getName(), entity.getPrimaryKey().getName());
            selectFields.add(entryPKFieldName + " f1");
        }

        QFilter qFilter = new QFilter(entryPKFieldName, "in", entryIds);
        String select = StringUtils.join(selectFields.toArray(), ",");

        ORM orm = ORM.create();

        DataSet ds = null;
        try {
            ds = orm.queryDataSet(getClass().getName(), entityNumber, select, new QFilter[] { qFilter });
            // Rows are read as plain objects, and the aliased f0 property gives direct access to
            // each bill id.
            DynamicObjectCollection rows = orm.toPlainDynamicObjectCollection(ds);

            DynamicObjectType dType = rows.getDynamicObjectType();
            IDataEntityProperty pkProp = dType.getProperty("f0");

            for (DynamicObject row : rows) {
                Long billId = (Long) pkProp.getValueFast(row);

                // A bill with several matching entry rows is added once.
                if (!billIds.contains(billId)) {
                    billIds.add(billId);
                }
            }
        } finally {
            // The data set is closed in finally, so it is released even when the conversion fails.
            if (ds != null) {
                ds.close();
            }
        }

        return billIds;
    }

    /**
     * Adds the row's bill under its main table id; the return value reports whether the bill was
     * new.
     */
    private boolean putBillId(Map<Long, HashSet<Long>> billIds, BFRowId rowId) {
        // 获取单据实体的ID
        Long sBillId = rowId.getBillId();
        // 获取单据实体的主实体表ID
        Long sMainTableId = rowId.getMainTableId();
        return putBillId(billIds, sMainTableId, sBillId);
    }

    /**
     * Creates the per-table set on first use. It returns the result of HashSet.add, which is true
     * only when billId was absent; the walks use this as their visited test.
     */
    private boolean putBillId(Map<Long, HashSet<Long>> billIds, Long mainTableId, Long billId) {
        HashSet<Long> set = billIds.get(mainTableId);
        if (set == null) {
            set = new HashSet<>();
            billIds.put(mainTableId, set);
        }
        return set.add(billId);
    }

    /**
     * Finds the main table of the entity that owns a table. The table definition gives the entity
     * number, and loadTableDefine with that number twice gives the main table, the same call used
     * throughout for main tables. Results are cached per instance, so the two lookups happen once
     * per table id.
     */
    private Long loadMainTableId(Long entityTableId) {
        Long mainTableId = mainTableIds.get(entityTableId);
        if (mainTableId == null) {
            ConvertDataService reader = new ConvertDataService();
            TableDefine entityTableDefine = reader.loadTableDefine(entityTableId);
            TableDefine mainTableDefine = reader.loadTableDefine(entityTableDefine.getEntityNumber(), entityTableDefine.getEntityNumber());
            mainTableId = mainTableDefine.getTableId();
            mainTableIds.put(entityTableId, mainTableId);
        }
        return mainTableId;
    }

    /**
     * Caches entity metadata per instance. A null result is stored as well, but it is fetched
     * again on the next call because null reads as a miss.
     */
    private MainEntityType loadMainType(String entityNumber) {
        MainEntityType mainType = mainTypes.get(entityNumber);
        if (mainType == null) {
            mainType = EntityMetadataCache.getDataEntityType(entityNumber);
            mainTypes.put(entityNumber, mainType);
        }
        return mainType;
    }
}
