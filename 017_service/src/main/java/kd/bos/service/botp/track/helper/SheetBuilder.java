package kd.bos.service.botp.track.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.bizentity.Sheet;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Reads the links of target bills from their link rows, and builds the write-back rules applied
 * along them.
 */
public class SheetBuilder {

	private BFTrackerContext trackerContext;

	public SheetBuilder(BFTrackerContext trackerContext, BFTrackerDbService dbService) {
		this.trackerContext = trackerContext;
	}

	/**
	 * The links of the rows of the link entity of a target bill: one row for each link row
	 * ("&lt;link&gt;_stableid", "_sbillid", "_sid") of each row of the entity.
	 */
	public Sheet createSheet(LinkItemContext linkItemContext, DynamicObject billObj) {
		Long billId = (Long) billObj.getPkValue();
		Sheet sheet = new Sheet(billId);
		String linkKey = linkItemContext.getLinkSetItem().getLinkEntityKey();
		List<DynamicObject> entityRows = new ArrayList<>();
		collectRows(billObj, linkItemContext.getEntityType(), entityRows);
		for (DynamicObject entityRow : entityRows) {
			if (entityRow.getDataEntityType().getProperties().get(linkKey) == null) {
				continue;
			}
			RowId id = new RowId(billId, linkItemContext.getEntityTableId(), (Long) entityRow.getPkValue());
			for (DynamicObject linkRow : entityRow.getDynamicObjectCollection(linkKey)) {
				RowId sId = new RowId(linkRow.getLong(linkKey + "_sbillid"), linkRow.getLong(linkKey + "_stableid"),
						linkRow.getLong(linkKey + "_sid"));
				sheet.addRow(new Row(sheet, id, sId, entityRow));
			}
		}
		return sheet;
	}

	private static void collectRows(DynamicObject row, EntityType entityType, List<DynamicObject> rows) {
		if (row.getDataEntityType().getName().equalsIgnoreCase(entityType.getName())) {
			rows.add(row);
			return;
		}
		List<String> path = new ArrayList<>(2);
		for (IDataEntityType type = entityType; type != null && type.getParent() != null; type = type.getParent()) {
			path.add(0, type.getName());
		}
		for (String name : path) {
			if (row.getDataEntityType().getProperties().get(name) != null) {
				for (DynamicObject child : row.getDynamicObjectCollection(name)) {
					collectRows(child, entityType, rows);
				}
			}
		}
	}

	/**
	 * Gives each link of the bills (added, kept or deleted) the rules that write back along it: for
	 * a link that still stands, the value each current rule item computes on its target row is the
	 * result for its source row.
	 */
	public void createWRules(LinkItemContext linkItemContext, Map<Long, WRuleCompiler> currRuleVers,
			Map<RowId, BFRowLinkUpNode> rowLinkUpNodes, AED<Row> aedRows) {
		RowDataModel rowDataModel = new RowDataModel(linkItemContext.getEntityType().getName(),
				trackerContext.getTargetMainType());
		List<Row> currRows = new ArrayList<>(aedRows.getAddList());
		currRows.addAll(aedRows.getEditList());
		for (Row row : currRows) {
			String srcEntityNumber = sourceEntityNumber(row.getSId());
			for (Map.Entry<Long, WRuleCompiler> rule : currRuleVers.entrySet()) {
				if (!rule.getValue().getSourceEntityNumber().equalsIgnoreCase(srcEntityNumber)) {
					continue;
				}
				rowDataModel.setRowContext(row.getEntityRow());
				for (Map.Entry<Long, WRuleItemCompiler> item : rule.getValue().getItems().entrySet()) {
					WRule wRule = findWRule(row, rule.getKey(), item.getKey());
					WSRow result = new WSRow(wRule, row.getSId(), item.getValue().calcValue(rowDataModel));
					wRule.getResultSourceRows().put(row.getSId(), result);
				}
			}
		}
	}

	private static WRule findWRule(Row row, Long ruleVerId, Long ruleItemId) {
		for (WRule wRule : row.getWRules()) {
			if (wRule.getRuleVerId().equals(ruleVerId) && wRule.getRuleItemId().equals(ruleItemId)) {
				return wRule;
			}
		}
		WRule wRule = new WRule(row, ruleVerId, ruleItemId);
		row.getWRules().add(wRule);
		return wRule;
	}

	private static String sourceEntityNumber(RowId sId) {
		TableDefine tableDefine = ConvertMetaServiceHelper.loadTableDefine(sId.getTableId());
		return tableDefine == null ? "" : tableDefine.getEntityNumber();
	}
}
