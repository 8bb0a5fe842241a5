/*
 * Implements a conversion formula function that returns a field value from an upstream bill linked
 * to the active row of the conversion's source data. The active entry or bill is matched against
 * link-up nodes loaded for the selected source rows. From those nodes the code walks to ancestor
 * nodes in the requested bill's head table and takes the first. Field values for every linked
 * upstream row are queried in one batch and kept in the context's local cache, keyed by entry id
 * or bill id. Link nodes and table definitions are cached the same way, so later calls in the same
 * context reuse them.
 */
package kd.bos.service.botp.convert.func;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.xdb.hint.ShardingHintContext;

/**
 * 功能：返回源单指定字段的值
 */
public class GetSourceFldValue extends AbstractBOTPFuncImpl{

    /**
     * Returns a new instance bound to the given context, so each evaluation reads its own rule,
     * active row and local cache.
     */
    @Override
    public BOSUDFunction getInstance(ExpressionContext context) {
        return new GetSourceFldValue(context);
    }

    @Override
    public String getName() {
        // Name by which formulas invoke this function.
        return "GetSourceFldValue";
    }

    public GetSourceFldValue() {
    }

    public GetSourceFldValue(ExpressionContext context) {
        super(context);
    }

    /**
     * args[0] is the upstream entity number and args[1] the field name, both cast to String. A
     * null for either, or no linked upstream row, yields null rather than an error.
     */
    @Override
    public Object call(Object... args) {
        String entityNumber = (String) args[0];
        String propertyName = (String) args[1];
        if(entityNumber == null || propertyName == null){
            return null;
        }
        BFRowId rowId = findSourceRow(entityNumber);
        if(rowId == null){
            return null;
        }
        return getFieldValue(entityNumber,rowId,propertyName);
    }

    /**
     * Builds the key of the link entry's primary key so the active row's entry id can be read:
     * "id" for the head, "entry.id" for an entry, "parent.subentry.id" for a sub-entry. For
     * example, an EntryType named "billentry" gives "billentry.id". The entry-level search runs
     * only if that key is among the context's field properties. If it is absent or finds nothing,
     * the bill-level search is the fallback.
     */
    private BFRowId findSourceRow(String sourceEntityNumber) {
        String linkEntryKey = getContext().getRule().getLinkEntityPolicy().getSourceEntryKey();
        EntityType linkEntryType = getContext().getSrcMainType().getAllEntities().get(linkEntryKey);
        String entryPKFieldName = "id";
        if(linkEntryType instanceof SubEntryType){
            // it is a sub entry
            entryPKFieldName = linkEntryType.getParent().getName() + "." + linkEntryKey + ".id";
        }else if(linkEntryType instanceof EntryType){
            // it is a entry
            entryPKFieldName = linkEntryType.getName() + ".id";
        }
        BFRowId bfRowId = null;
        if(getContext().getFldProperties().containsKey(entryPKFieldName)){
            // find source row by source entry table
            bfRowId = findSourceEntryRow(sourceEntityNumber,linkEntryKey,entryPKFieldName);
        }
        if(bfRowId == null){
            // find source row by source bill table
            bfRowId = findSourceBill(sourceEntityNumber);
        }
        return bfRowId;
    }

    /**
     * Keeps only link nodes whose row id carries the active row's entry id in the link entry's
     * table. It then gathers each node's ancestors in the requested bill's head table. When
     * several upstream rows qualify, only the first is returned. The result is null when the entry
     * has no link or no ancestor there.
     */
    private BFRowId findSourceEntryRow(String sourceEntityNumber, String linkEntryKey, String entryPKFieldName) {
        DynamicObject activeRow = getContext().getActiveRow();
        Long entryId = (Long)getContext().getFldProperties().get(entryPKFieldName).getValueFast(activeRow);
        List<BFRowLinkUpNode> allLinkUpNodes = loadAllLinkUpNodeFromCache();
        if(allLinkUpNodes.isEmpty()){
            return null;
        }
        TableDefine entryTable = loadTableDefineFromCache(getContext().getSrcMainType().getName(),linkEntryKey);
        Long entryTableId = entryTable.getTableId();
        List<BFRowLinkUpNode> linkUpNodes = new ArrayList<>();
        for(BFRowLinkUpNode node : allLinkUpNodes){
            if(Long.compare(node.getRowId().getEntryId(),entryId) == 0 && Long.compare(node.getRowId().getTableId(),entryTableId) ==0 ){
                linkUpNodes.add(node);
            }
        }
        if(linkUpNodes.isEmpty()){
            return null;
        }

        // The entity number is passed as both number and key, which selects the requested bill's
        // head table, so ancestors are matched at head level.
        TableDefine tableDefine = loadTableDefineFromCache(sourceEntityNumber,sourceEntityNumber);
        Long srcMainTableId = tableDefine.getTableId();
        List<BFRowLinkUpNode> srcNodes = new ArrayList<>();
        for(BFRowLinkUpNode node : linkUpNodes){
            srcNodes.addAll(node.findSourceNodes(srcMainTableId));
        }
        List<BFRowId> srcRowIds = new ArrayList<>(srcNodes.size());
        for(BFRowLinkUpNode sNode : srcNodes){
            srcRowIds.add(sNode.getRowId());
        }
        if(srcRowIds.isEmpty()){
            return null;
        }
        return srcRowIds.get(0);
    }

    /**
     * Same walk as findSourceEntryRow, but nodes are matched by the active row's bill id and the
     * source head table id. It covers head-level links and the case where the entry search found
     * nothing.
     */
    private BFRowId findSourceBill(String sourceEntityNumber) {
        DynamicObject activeRow = getContext().getActiveRow();
        Long billId = (Long)getContext().getFldProperties().get("id").getValueFast(activeRow);
        List<BFRowLinkUpNode> allLinkUpNodes = loadAllLinkUpNodeFromCache();
        if(allLinkUpNodes.isEmpty()){
            return null;
        }
        TableDefine mainTable = loadTableDefineFromCache(getContext().getSrcMainType().getName(),getContext().getSrcMainType().getName());
        Long mainTableId = mainTable.getTableId();
        List<BFRowLinkUpNode> linkUpNodes = new ArrayList<>();
        for(BFRowLinkUpNode node : allLinkUpNodes){
            if(Long.compare(node.getRowId().getBillId(),billId) ==0 && Long.compare(node.getRowId().getMainTableId(),mainTableId) ==0){
                linkUpNodes.add(node);
            }
        }
        if(linkUpNodes.isEmpty()){
            return null;
        }

        TableDefine tableDefine = loadTableDefineFromCache(sourceEntityNumber,sourceEntityNumber);
        Long srcMainTableId = tableDefine.getTableId();
        List<BFRowLinkUpNode> srcNodes = new ArrayList<>();
        for(BFRowLinkUpNode node : linkUpNodes){
            srcNodes.addAll(node.findSourceNodes(srcMainTableId));
        }
        List<BFRowId> srcRowIds = new ArrayList<>(srcNodes.size());
        for(BFRowLinkUpNode sNode : srcNodes){
            srcRowIds.add(sNode.getRowId());
        }
        if(srcRowIds.isEmpty()){
            return null;
        }
        return srcRowIds.get(0);
    }

    /**
     * Reads the batch map for this entity and field, trying the row's entry id before its bill id.
     * The map is keyed by entry id when the upstream rows are entry rows and by bill id when they
     * are head rows. The result is null when metadata or the value is missing.
     */
    private Object getFieldValue(String entityNumber, BFRowId rowId, String propertyName) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if(mainType == null){
            return null;
        }
        // 加载并缓存源字段值
        Map<Long, Object> fldValues = loadSrcFieldValueFromCache(entityNumber, propertyName);
        if(fldValues.isEmpty()){
            return null;
        }
        if(fldValues.containsKey(rowId.getEntryId())){
            return fldValues.get(rowId.getEntryId());
        }else if(fldValues.containsKey(rowId.getBillId())){
            return fldValues.get(rowId.getBillId());
        }
        return null;
    }

    /**
     * 从缓存中读取所有的链接信息
     */
    private List<BFRowLinkUpNode> loadAllLinkUpNodeFromCache() {
        // The key is fixed, so the node list is loaded once per local cache and shared by every
        // entity number and field asked for.
        String cacheKey = "GetSourceFldValue.SourceNodes";
        List<BFRowLinkUpNode> cacheValue = (List<BFRowLinkUpNode>)getContext().getLocalCache().getCacheVarValue(cacheKey);
        if(cacheValue != null){
            return cacheValue;
        }
        // Only push and draw arguments supply selected rows. Any other argument type, or an empty
        // selection, returns an empty list that is not cached, so the check repeats on the next
        // call.
        List<ListSelectedRow> selectedRows = null;
        if(getContext().getConvertServiceArgs() instanceof PushArgs){
            selectedRows = ((PushArgs)getContext().getConvertServiceArgs()).getSelectedRows();
        }else if(getContext().getConvertServiceArgs() instanceof DrawArgs){
            selectedRows = ((DrawArgs)getContext().getConvertServiceArgs()).getSelectedRows();
        }
        if(selectedRows == null || selectedRows.isEmpty()){
            return new ArrayList<>();
        }

        // Each selected row's primary key is cast to Long. The set keeps one copy of a bill whose
        // several entries were selected, so each bill goes to the tracker once.
        Set<Long> srcIds = new HashSet<>(selectedRows.size());
        for(ListSelectedRow row : selectedRows){
            srcIds.add((Long) row.getPrimaryKeyValue());
        }
        cacheValue = BFTrackerServiceHelper.loadLinkUpNodes(getContext().getSrcMainType().getName(),null,srcIds.toArray(new Long[0]));
        getContext().getLocalCache().putCacheVarValue(cacheKey,cacheValue);
        return cacheValue;
    }

    /**
     * 查询所有的源单执行行
     */
    private List<BFRowId> loadAllSrcRowIdsFromCache(String entityNumber) {
        // Unlike the find methods, this does not filter by the active row. It collects ancestors
        // in the given bill's head table for all selected source rows, so one query serves every
        // row of the conversion.
        List<BFRowLinkUpNode> allLinkUpNodes = loadAllLinkUpNodeFromCache();
        if(allLinkUpNodes.isEmpty()){
            return new ArrayList<>();
        }
        TableDefine tableDefine = loadTableDefineFromCache(entityNumber,entityNumber);
        Long srcMainTableId = tableDefine.getTableId();
        List<BFRowLinkUpNode> srcNodes = new ArrayList<>();
        for(BFRowLinkUpNode node : allLinkUpNodes){
            srcNodes.addAll(node.findSourceNodes(srcMainTableId));
        }
        List<BFRowId> srcRowIds = new ArrayList<>(srcNodes.size());
        for(BFRowLinkUpNode sNode : srcNodes){
            srcRowIds.add(sNode.getRowId());
        }
        return srcRowIds;
    }

    /**
     * 从缓存中读取源字段值
     * 缓存以单据编码和字段名称作为key值，字段值按分录ID或单据ID存放
     */
    private Map<Long,Object> loadSrcFieldValueFromCache(String entityNumber,String propertyName) {
        // Each entity and field pair gets its own map, e.g. "GetSourceFldValue(bill,billno)". An
        // empty map is cached too, so later calls return null without querying again.
        String cacheKey = "GetSourceFldValue(" + entityNumber + "," + propertyName+ ")";
        Map<Long,Object> cacheValue = (Map<Long,Object>)getContext().getLocalCache().getCacheVarValue(cacheKey);
        if(cacheValue != null){
            return cacheValue;
        }
        cacheValue = new HashMap<>();
        List<BFRowId> srcRowIds = loadAllSrcRowIdsFromCache(entityNumber);
        if(srcRowIds.isEmpty()){
            return cacheValue;
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if(mainType == null){
            return cacheValue;
        }
        String fullPropName = buildFullPropName(mainType,propertyName);
        // A bare "id" is the upstream bill's primary key, which the row ids already hold, so no
        // query is made.
        if(StringUtils.equalsIgnoreCase("id",fullPropName)){
            // 如果字段是单据的主键ID则直接返回
            for(BFRowId rowId : srcRowIds){
                cacheValue.put(rowId.getEntryId(),rowId.getBillId());
            }
            getContext().getLocalCache().putCacheVarValue(cacheKey,cacheValue);
            return cacheValue;
        }
        QFilter[] filters = new QFilter[1];
        String selectFields = "";
        ShardingHintContext ctx = null;
        // The first row decides the mode for all rows. When its table id differs from its main
        // table id the rows are entry rows, and the query filters and keys on the entry primary
        // key. Otherwise it filters and keys on the bill id.
        if (Long.compare(srcRowIds.get(0).getMainTableId(), srcRowIds.get(0).getTableId()) != 0) {
            // 如果是分录节点
            TableDefine tableDefine = ConvertMetaServiceHelper.loadTableDefine(srcRowIds.get(0).getTableId());
            String entryPKFieldName = buildFullPropName(mainType, tableDefine.getEntityKey() + ".id");
            // Asking for the entry's own id likewise needs no query: each entry id maps to itself.
            if (StringUtils.equalsIgnoreCase(entryPKFieldName, fullPropName)) {
                for (BFRowId rowId : srcRowIds) {
                    cacheValue.put(rowId.getEntryId(), rowId.getEntryId());
                }
                getContext().getLocalCache().putCacheVarValue(cacheKey, cacheValue);
                return cacheValue;
            }
            // 查询字段的分录ID
            selectFields = "id," + entryPKFieldName + " f0, ";
            Set<Long> entryIds = new HashSet<>(srcRowIds.size());
            for (BFRowId rowId : srcRowIds) {
                entryIds.add(rowId.getEntryId());
            }
            filters[0] = new QFilter(entryPKFieldName, "in", entryIds.toArray(new Long[0]));
            // For a sharded entity, a hint is built from the distinct bill ids of the upstream
            // rows.
            if (ShardingHinter.isSharding(mainType.getAlias())) {
                // 分库存储
                Set<Long> billIds = new HashSet<>(srcRowIds.size());
                for (BFRowId rowId : srcRowIds) {
                    billIds.add(rowId.getBillId());
                }
                ctx = ShardingHinter.tryHint(mainType, billIds.toArray());
            }
        } else {
            selectFields = "id f0, ";
            Set<Long> billIds = new HashSet<>(srcRowIds.size());
            for (BFRowId rowId : srcRowIds) {
                billIds.add(rowId.getBillId());
            }
            filters[0] = new QFilter("id", "in", billIds.toArray(new Long[0]));
        }

        // The hint is set just before the query and closed in finally, so it applies only to this
        // query even if the query throws.
        if (ctx != null) {
            ctx.set();
        }

        ORM orm = ORM.create();
        try {
            try (DataSet ds = orm.queryDataSet("kd.bos.entity.function.GetSourceFldValue",
                    entityNumber, selectFields + fullPropName + " f1", filters)) {
                while (ds.hasNext()) {
                    Row row = ds.next();
                    Long entryId = row.getLong("f0");
                    // Only the first value per key is kept. For example, in head mode an entry
                    // field such as "billentry.qty" returns one row per entry, and the first row
                    // of each bill wins.
                    if (!cacheValue.containsKey(entryId)) {
                        Object value = row.get("f1");
                        // Reference fields arrive as DynamicObject, and only their primary key is
                        // stored, so the function returns the referenced id.
                        if (value instanceof DynamicObject) {
                            value = ((DynamicObject) value).getPkValue();
                        }
                        cacheValue.put(entryId, value);
                    }
                }
            }
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
        getContext().getLocalCache().putCacheVarValue(cacheKey,cacheValue);
        return cacheValue;
    }

    /**
     * All table definitions share one map under a fixed key, indexed by "entityNumber.entityKey".
     * The map is put into the local cache before it is filled, so later additions need no second
     * put.
     */
    private TableDefine loadTableDefineFromCache(String entityNumber,String entityKey) {
        String cacheKey = "GetSourceFldValue.TableDefine";
        String tableDefineKey = entityNumber + "." + entityKey;
        Map<String,TableDefine> cacheValue = (Map<String,TableDefine>)getContext().getLocalCache().getCacheVarValue(cacheKey);
        if(cacheValue == null) {
            cacheValue = new HashMap<>();
            getContext().getLocalCache().putCacheVarValue(cacheKey, cacheValue);
        }

        TableDefine td = cacheValue.get(tableDefineKey);
        if(td != null){
            return td;
        }

        TableDefine tableDefine = ConvertMetaServiceHelper.loadTableDefine(entityNumber,entityKey);
        cacheValue.put(tableDefineKey,tableDefine);
        return tableDefine;
    }

    /**
     * Qualifies a field name with its parent entity names up to, but not including, the head. Only
     * the first dotted segment is looked up, so "material.name" on entry "billentry" becomes
     * "billentry.material.name". A sub-entry field gets both parent names. An unknown first
     * segment throws KDBizException with a localized message naming the bill and the field.
     */
    private String buildFullPropName(MainEntityType mainType, String propertyName) {
        String[] keys = propertyName.split("\\.");
        IDataEntityProperty property = mainType.findProperty(keys[0]);
        if(property == null){
            throw new KDBizException(String.format(ResManager.loadKDString("在单据【%s】上，没有找到属性【%s】", "GetSourceFldValue_0", "bos-mservice-operation",new Object[0]),mainType.getDisplayName().toString(),keys[0]));
        }
        String fullPropName = propertyName;
        IDataEntityType parent = property.getParent();
        while(parent != null && !(parent instanceof MainEntityType)){
            fullPropName = parent.getName() + "." + fullPropName;
            parent = parent.getParent();
        }
        return fullPropName;
    }
}
