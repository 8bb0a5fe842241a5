/*
 * Adds report lines for one source link entity, which may be the bill head, an entry or a
 * sub-entry. The constructor works out once the entity's key and display name and, for entries,
 * the entry and sub-entry names. Each call then builds a SourceRowId from the rule's current link
 * entity map and passes it to the report manager, together with those names and, for link rows,
 * the source bill number.
 */
package kd.bos.service.botp.convert.report;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.service.botp.convert.ConvertReportManager;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.group.SourceRowId;

/**
 * The report builder of a source link entity (bill head, entry or sub-entry).
 */
class DetailReportBuilder implements IBuildDetailReport {

	/**
	 * Read on every call to reach the rule compiler's link entity map.
	 */
	private SingleRuleContext ruleContext;
	private String linkEntityKey;
	private String linkEntityName;
	/**
	 * Null when the link entity is the bill head; for a sub-entry it holds the parent entry.
	 */
	private String entryKey;
	private String entryName;
	/**
	 * Set only when the link entity is a sub-entry.
	 */
	private String subEntryKey;
	private String subEntryName;

	DetailReportBuilder(SingleRuleContext ruleContext, EntityType srcLinkEntity) {
		this.ruleContext = ruleContext;
		// A null link entity means the rule links to the source bill head.
		EntityType linkEntity = srcLinkEntity == null ? ruleContext.getContext().getSourceMainType() : srcLinkEntity;
		this.linkEntityKey = linkEntity.getName();
		this.linkEntityName = name(linkEntity);
		// A sub-entry reports its parent as the entry and itself as the sub-entry.
		if (linkEntity instanceof SubEntryType) {
			IDataEntityType entry = linkEntity.getParent();
			this.entryKey = entry.getName();
			// Falls back to the key when the parent is not an EntityType and so has no display
			// name here.
			this.entryName = entry instanceof EntityType ? name((EntityType) entry) : entry.getName();
			this.subEntryKey = linkEntity.getName();
			this.subEntryName = this.linkEntityName;
		} else if (linkEntity instanceof EntryType) {
			this.entryKey = linkEntity.getName();
			this.entryName = this.linkEntityName;
		}
	}

	/**
	 * Uses the key when no display name is set.
	 */
	private static String name(EntityType entityType) {
		return entityType.getDisplayName() == null ? entityType.getName() : entityType.getDisplayName().toString();
	}

	/**
	 * Looked up per call rather than stored, so the compiler's current map is always used.
	 */
	private LinkEntityMap getLinkEntityMap() {
		return ruleContext.getRuleCompiler().getLinkEntityMap();
	}

	@Override
	public void addLinkRow(ConvertReportManager reportManager, Map<String, DynamicProperty> fldProperties,
			DynamicObject sourceRow) {
		LinkEntityMap linkEntityMap = getLinkEntityMap();
		SourceRowId sourceRowId = SourceRowId.create(linkEntityMap, sourceRow);
		// The bill number stays null when the rule has no bill number field or the loaded rows do
		// not carry it.
		DynamicProperty billNoProp = linkEntityMap.getSourceBillNoName() == null ? null
				: fldProperties.get(linkEntityMap.getSourceBillNoName());
		// Casting to String means the bill number property must hold text.
		String billNo = billNoProp == null ? null : (String) billNoProp.getValueFast(sourceRow);
		reportManager.addLinkRow(sourceRowId.getBillId(), billNo, linkEntityKey, linkEntityName, entryKey, entryName,
				subEntryKey, subEntryName, sourceRowId);
	}

	@Override
	public void addLinkRow(ConvertReportManager reportManager, Map<String, String> fldAlias, Row row) {
		LinkEntityMap linkEntityMap = getLinkEntityMap();
		SourceRowId sourceRowId = SourceRowId.create(linkEntityMap, row);
		// Same fallback as for loaded rows, but through the query alias.
		String alias = linkEntityMap.getSourceBillNoName() == null ? null
				: fldAlias.get(linkEntityMap.getSourceBillNoName());
		String billNo = alias == null ? null : row.getString(alias);
		reportManager.addLinkRow(sourceRowId.getBillId(), billNo, linkEntityKey, linkEntityName, entryKey, entryName,
				subEntryKey, subEntryName, sourceRowId);
	}

	@Override
	public void addErrorReport(ConvertReportManager reportManager, Map<String, DynamicProperty> fldProperties,
			DynamicObject sourceRow, String failMessage) {
		// The id comes from the same link entity map as link rows, so error lines and link lines
		// for one row share an id.
		addErrorReport(reportManager, SourceRowId.create(getLinkEntityMap(), sourceRow), failMessage);
	}

	@Override
	public void addErrorReport(ConvertReportManager reportManager, SourceRowId sourceRowId, String failMessage) {
		// Only the link entity key and the row id are reported, not the entry names.
		reportManager.addErrorReport(linkEntityKey, sourceRowId, failMessage);
	}
}
