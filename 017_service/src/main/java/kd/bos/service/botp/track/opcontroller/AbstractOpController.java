/*
 * Base behaviour for write-back tracker operations: it builds sheets from bill data, from re-read
 * entry rows, or from snapshots, and it supplies default write-back hooks. setContext must run
 * first, because it stores the context and database service and creates the two builders that the
 * reading and sheet-building methods use. createSubSheets reads entry rows by id, groups them by
 * bill, replaces the entry collection of each cached head object with those rows, and then builds
 * sheets the same way createSheets does. The default hooks accept every rule, perform no
 * write-back check and compute no real amount.
 */
package kd.bos.service.botp.track.opcontroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.bizentity.Sheet;
import kd.bos.service.botp.track.bizentity.Sheets;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.helper.BFTrackerDbService;
import kd.bos.service.botp.track.helper.SheetBuilder;
import kd.bos.service.botp.track.helper.SheetSnapBuilder;
import kd.bos.service.botp.track.helper.WRuleCompiler;

/**
 * Every field here is assigned only in setContext, so the db-reading and sheet-building methods
 * need that call to happen before them.
 */
class AbstractOpController implements IOpController{
    protected BFTrackerContext trackerContext;
    protected BFTrackerDbService dbService;
    protected SheetBuilder sheetBuilder;
    protected SheetSnapBuilder sheetSnapBuilder;

    @Override
    public void setContext(BFTrackerContext trackerContext, BFTrackerDbService dbService) {
        this.trackerContext = trackerContext;
        this.dbService = dbService;
        // Both builders are given the same context and db service that this controller stores.
        this.sheetBuilder = new SheetBuilder(this.trackerContext, this.dbService);
        this.sheetSnapBuilder = new SheetSnapBuilder(this.trackerContext, this.dbService);
    }

    @Override
    public Set<Long> readOtherEntryIds(LinkItemContext linkItemContext, Long[] billIds){
        // The cast requires the link item's entity type to be an EntryType, otherwise a
        // ClassCastException is thrown.
        EntryType entryType = (EntryType)linkItemContext.getEntityType();
        return dbService.readEntryIds(billIds, entryType);
    }

    @Override
    public Set<Long> readSnapshotOtherEntryIds(LinkItemContext linkItemContext, Long[] billIds){
        // Snapshot reads are keyed by the entity's table id instead of its entry type.
        return dbService.readSnapshotTIds(billIds, linkItemContext.getEntityTableId());
    }

    @Override
    public Sheets createSheets(LinkItemContext linkItemContext, DynamicObject[] dataEntities){
        Sheets sheets = new Sheets(linkItemContext.getLinkSetItem().getParentEntityKey(),
                linkItemContext.getLinkSetItem().getLinkEntityKey());
        // Any entity for which createSheet returns null gets no sheet and is left out of the
        // result.
        for (DynamicObject dataEntity : dataEntities) {
            Sheet sheet = sheetBuilder.createSheet(linkItemContext, dataEntity);
            if (sheet != null){
                sheets.put(sheet.getBillId(), sheet);
            }
        }
        return sheets;
    }

    @Override
    public Sheets createSubSheets(LinkItemContext linkItemContext, DynamicObject[] dataEntities,
                                  Long[] billIds, Set<Long> entryIds){
        // The entry type is looked up by the link item's entry key among the tracker's local
        // sub-entry types, and the cast requires an EntryType.
        EntryType currEntryType = (EntryType) trackerContext.getLocalSubEntryTypes().get(linkItemContext.getEntryKey());
        // Only rows whose ids are in entryIds are read from the entity's table.
        DynamicObject[] entryRows = dbService.readEntryRows(currEntryType, linkItemContext.getEntityTableId(), entryIds);
        // 建立单据
        Map<Long, List<DynamicObject>> billRows = new HashMap<>();
        IDataEntityProperty billProp = currEntryType.getProperty("billid");
        for (DynamicObject row : entryRows) {
            // The "billid" value groups the rows by bill; for example, rows with billid 10, 10 and
            // 11 become {10: [r1, r2], 11: [r3]}.
            Long billId = (Long) billProp.getValueFast(row);
            if (!billRows.containsKey(billId)){
                billRows.put(billId, new ArrayList<>());
            }
            billRows.get(billId).add(row);
        }
        // 更新本地缓存数据，只需要更新值单据头的分组行
        List<DynamicObject> billObjs = new ArrayList<>(billIds.length);
        for (Map.Entry<Long, List<DynamicObject>> billItem : billRows.entrySet()) {
            DynamicObject headObj = linkItemContext.getTrackerOpContext().getHeadObj(billItem.getKey());
            DynamicObjectCollection rows = headObj.getDynamicObjectCollection(currEntryType.getName());
            // The cached entry rows are dropped so the collection holds exactly the rows just
            // read.
            rows.clear();
            // 清空已删除的行
            rows.getDeleteRows().clear();
            for (DynamicObject row : billItem.getValue()) {
                rows.add(row);
            }
            billObjs.add(headObj);
        }
        // 生成单据域
        Sheets sheets = new Sheets(linkItemContext.getLinkSetItem().getParentEntityKey(),
                linkItemContext.getLinkSetItem().getLinkEntityKey());
        // Sheets are built from the refreshed head objects, so they reflect only the re-read entry
        // rows.
        for (DynamicObject dataEntity : billObjs) {
            Sheet sheet = sheetBuilder.createSheet(linkItemContext, dataEntity);
            if (sheet != null){
                sheets.put(sheet.getBillId(), sheet);
            }

        }
        return sheets;
    }

    @Override
    public Sheets createSubSnapshotSheets(LinkItemContext linkItemContext, Set<Long> entryIds){
        // Snapshot rows are read for the operation's bill ids, limited to the given entry ids, and
        // returned grouped under Long keys for the snapshot builder.
        Map<Long, List<DynamicObject>> snapshotObjs = dbService.readSnapshot(
                linkItemContext.getTrackerOpContext().getBillIds(),
                linkItemContext.getEntityTableId(), entryIds);
        return sheetSnapBuilder.createSheets(linkItemContext, snapshotObjs);
    }

    @Override
    public void createWRules(LinkItemContext linkItemContext, Map<Long, WRuleCompiler> currRuleVers,
                             Map<RowId, BFRowLinkUpNode> rowLinkUpNodes, AED<Row> aedRows){
        // Rule creation is passed unchanged to the shared SheetBuilder.
        sheetBuilder.createWRules(linkItemContext, currRuleVers, rowLinkUpNodes, aedRows);
    }

    @Override
    public boolean isOpValidRule(WriteBackRuleElement rule){
        // By default every write-back rule counts as valid for the operation.
        return true;
    }

    /**
     * By default this performs no check, so a write-back is never blocked here.
     */
    @Override
    public void checkCanWriteBack(WRule wrule){
    }

    /**
     * By default no real amount is computed and the rule is left unchanged.
     */
    @Override
    public void calcRealAmount(WRule wrule){

    }
}
