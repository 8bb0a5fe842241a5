/*
 * Takes the source entity from the first compiled rule, then gathers the source bill ids of every
 * execute row, places them under network control and loads the ones not yet held. It then attaches
 * each execute row's source row and runs the logic units made from the shared context. The
 * SourceBillInfo for an entity lives in the tracker result and is reused by later calls, so bills
 * loaded earlier are not loaded again.
 */
package kd.bos.service.botp.track;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.bizentity.SourceBillInfo;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;
import kd.bos.service.botp.track.helper.WRuleCompiler;
import kd.bos.service.botp.track.wblogicunit.AbstractWriteBackLogicUnit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Writes the values of write-back rules to the bills of one source entity: locks and loads the
 * source bills, finds each source row written to, and runs the write-back logic units on them.
 * The bills changed are kept in the tracker result for saving.
 */
public class WriteBackEngine {

	private WriteBackContext writeBackContext;

	public WriteBackEngine(WriteBackContext writeBackContext) {
		this.writeBackContext = writeBackContext;
	}

	public void doWriteBack(Map<Long, WRuleCompiler> rules, List<WRule> wRules) {
		// With no rules or no rule items there is nothing to write, and nothing is locked or
		// loaded.
		if (rules == null || rules.isEmpty() || wRules.isEmpty()) {
			return;
		}
		// A call writes to a single source entity, so the first rule's source entity number stands
		// for every rule in the map.
		String srcEntityNumber = rules.values().iterator().next().getSourceEntityNumber();
		BillEntityType srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(srcEntityNumber);
		// One SourceBillInfo per source entity number, created on first use and kept in the
		// tracker result for the later save.
		SourceBillInfo sourceBillInfo = writeBackContext.getTrackerResult().getSrcBillInfos()
				.computeIfAbsent(srcEntityNumber, key -> new SourceBillInfo(srcMainType, srcMainType, null));

		// The set drops repeats: two rows of bill 100 give the single id 100.
		Set<Long> srcBillIds = new HashSet<>();
		for (WRule wRule : wRules) {
			for (WSRow wsRow : wRule.getExecuteSourceRows().values()) {
				srcBillIds.add(wsRow.getSId().getBillId());
			}
		}
		// The mutex ids are the bill ids as text, so bill 100 is controlled as "100".
		Set<String> mutexIds = new HashSet<>();
		for (Long id : srcBillIds) {
			mutexIds.add(String.valueOf(id));
		}
		// Control starts before loading, so the bills are read only after their ids are under
		// control.
		sourceBillInfo.startNetworkCtrl(mutexIds);
		loadSourceBills(sourceBillInfo, srcMainType, srcBillIds);

		// Caches table id to entity key for this call, so each table define is loaded once however
		// many rows share it.
		Map<Long, String> entityKeys = new HashMap<>();
		for (WRule wRule : wRules) {
			for (WSRow wsRow : wRule.getExecuteSourceRows().values()) {
				// Rows whose bill is not held get a null source row.
				wsRow.setSrcActiveRow(findSourceRow(sourceBillInfo, srcMainType, wsRow.getSId(), entityKeys));
			}
		}

		// The rules and source type go into the context before the logic units are created from
		// it.
		writeBackContext.setRules(rules);
		writeBackContext.setSrcSubMainType(srcMainType);
		RowDataModel rowDataModel = new RowDataModel(srcMainType.getName(), srcMainType);
		for (AbstractWriteBackLogicUnit unit : AbstractWriteBackLogicUnit.create(writeBackContext)) {
			unit.doWriteBack(rowDataModel, wRules);
		}
	}

	/**
	 * Loads only the ids with no head object yet: with ids {1, 2} and bill 1 already held, only
	 * bill 2 is loaded.
	 */
	private static void loadSourceBills(SourceBillInfo sourceBillInfo, BillEntityType srcMainType, Set<Long> srcBillIds) {
		Set<Long> toLoad = new HashSet<>();
		for (Long id : srcBillIds) {
			if (sourceBillInfo.getHeadObj(id) == null) {
				toLoad.add(id);
			}
		}
		if (!toLoad.isEmpty()) {
			DynamicObject[] bills = BusinessDataServiceHelper.load(toLoad.toArray(), srcMainType);
			sourceBillInfo.addHeadObjs(bills, false);
		}
	}

	/**
	 * The source row of an id: the bill itself for a head row, else the entry row of that id.
	 */
	private static DynamicObject findSourceRow(SourceBillInfo sourceBillInfo, BillEntityType srcMainType, RowId sId,
			Map<Long, String> entityKeys) {
		// A bill that is not held gives no row.
		DynamicObject bill = sourceBillInfo.getHeadObj(sId.getBillId());
		if (bill == null) {
			return null;
		}
		// A table with no define is taken as the bill's main entity, so the row falls back to the
		// bill head.
		String entityKey = entityKeys.computeIfAbsent(sId.getTableId(), tableId -> {
			TableDefine tableDefine = ConvertMetaServiceHelper.loadTableDefine(tableId);
			return tableDefine == null ? srcMainType.getName() : tableDefine.getEntityKey();
		});
		EntityType entityType = srcMainType.getAllEntities().get(entityKey);
		// The row is the bill head when its entity is unknown, is the main type, or has the main
		// type's name (ignoring case).
		if (entityType == null || entityType == srcMainType || entityKey.equalsIgnoreCase(srcMainType.getName())) {
			return bill;
		}
		return findRow(bill, entityType.getName(), sId.getEntryId());
	}

	/**
	 * Searches depth first through every collection property, nested ones included, for a child of
	 * the given entity (name ignoring case) whose primary key equals the entry id. It returns the
	 * first match, or null when there is none.
	 */
	private static DynamicObject findRow(DynamicObject row, String entityKey, Long entryId) {
		for (IDataEntityProperty prop : row.getDataEntityType().getProperties()) {
			Object value = prop.getValue(row);
			if (!(value instanceof DynamicObjectCollection)) {
				continue;
			}
			for (DynamicObject child : (DynamicObjectCollection) value) {
				if (prop.getName().equalsIgnoreCase(entityKey) && entryId.equals(child.getPkValue())) {
					return child;
				}
				DynamicObject found = findRow(child, entityKey, entryId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
