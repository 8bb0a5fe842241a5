/*
 * Fills the target link entry from the grouped source rows, then lets plug-ins see the targets.
 * For each target head it finds the head's bill group by the SourceRowsGroupKey stored on the head
 * and draws that bill into the data model. It then allocates one entry row per child group, and
 * one sub-entry row per grandchild group, recording each new row in the extended set with its
 * source rows. AfterCreateTarget fires even when the rule has no target entry key, and the set the
 * event returns replaces the current target set.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.botp.convert.group.SourceRowsGroupKey;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * Creates the rows of the target link entity: when the rule links at a target entry (and
 * sub-entry), each entry group of a target bill's source rows becomes one entry row (and each of
 * its sub-entry groups one sub-entry row), carrying its source rows.
 */
public class CreateLinkEntityRowsAction extends AbstractConvertAction {

	/**
	 * Keys of values attached to extended rows: CONVERT_SOURCE holds a row's source rows, and
	 * IS_NEW_ENTITY marks a row, or a head, as newly created.
	 */
	private static final String CONVERT_SOURCE = "ConvertSource";
	private static final String IS_NEW_ENTITY = "isNewEntity";

	public CreateLinkEntityRowsAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		LinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
		ExtendedDataEntitySet targetExtSet = getTargetExtendedDataEntities();
		String entryKey = linkEntityMap.getTargetEntryKey();
		if (StringUtils.isNotBlank(entryKey)) {
			createEntryRows(linkEntityMap, targetExtSet, entryKey, linkEntityMap.getTargetSubEntryKey());
		}
		AfterCreateTargetEventArgs e = new AfterCreateTargetEventArgs(targetExtSet, linkEntityMap.getSrcFldPropertys());
		ruleContext.getPlugInProxy().fireAfterCreateTarget(e);
		setTargetExtendedDataEntities(e.getTargetExtDataEntitySet());
	}

	private void createEntryRows(LinkEntityMap linkEntityMap, ExtendedDataEntitySet targetExtSet, String entryKey,
			String subEntryKey) {
		DrawDataModel modelProxy = getModelProxy();
		SourceRowsGroup root = getSourceRowsGroupRoot();
		List<ExtendedDataEntity> entryRows = new ArrayList<>();
		List<ExtendedDataEntity> subEntryRows = new ArrayList<>();
		modelProxy.beginInit();
		for (ExtendedDataEntity head : targetExtSet.FindByEntityKey(context.getTargetMainType().getName())) {
			SourceRowsGroup billGroup = root.getChildGroupMap().get((SourceRowsGroupKey) head.getValue("SourceRowsGroupKey"));
			// A head with no matching group, or whose group has no entry groups, gets no rows and
			// is skipped.
			if (billGroup == null || billGroup.getChildGroupList().isEmpty()) {
				continue;
			}
			// The head is drawn into the model first, so the entry calls that follow act on this
			// bill's rows.
			modelProxy.draw(head.getDataEntity());
			// A head not marked new is treated as an existing bill, so its new rows are appended
			// after the rows it already has.
			int rowIndex = createRows(modelProxy, entryKey, billGroup.getChildGroupList().size(),
					Boolean.TRUE.equals(head.getValue(IS_NEW_ENTITY)));
			for (SourceRowsGroup entryGroup : billGroup.getChildGroupList()) {
				DynamicObject entryRow = modelProxy.getEntryEntity(entryKey, rowIndex);
				entryRow.getDataEntityState().setPushChanged(true);
				ExtendedDataEntity extEntryRow = new ExtendedDataEntity(entryRow, head.getDataEntityIndex(), rowIndex);
				extEntryRow.setValue(CONVERT_SOURCE, entryGroup.getSourceRows());
				extEntryRow.setValue(IS_NEW_ENTITY, Boolean.TRUE);
				entryRows.add(extEntryRow);
				if (StringUtils.isNotBlank(subEntryKey) && !entryGroup.getChildGroupList().isEmpty()) {
					// The current entry row is set first so that the sub-entry rows are created
					// under this entry row.
					modelProxy.setEntryCurrentRowIndex(entryKey, rowIndex);
					// Sub-entry rows are always created as for a new bill, so any blank sub-entry
					// rows from the top are reused.
					int subRowIndex = createRows(modelProxy, subEntryKey, entryGroup.getChildGroupList().size(), true);
					for (SourceRowsGroup subGroup : entryGroup.getChildGroupList()) {
						DynamicObject subRow = modelProxy.getEntryEntity(subEntryKey, subRowIndex);
						subRow.getDataEntityState().setPushChanged(true);
						ExtendedDataEntity extSubRow = new ExtendedDataEntity(subRow, head.getDataEntityIndex(), rowIndex,
								subRowIndex, "");
						extSubRow.setValue(CONVERT_SOURCE, subGroup.getSourceRows());
						extSubRow.setValue(IS_NEW_ENTITY, Boolean.TRUE);
						subEntryRows.add(extSubRow);
						subRowIndex++;
					}
				}
				rowIndex++;
			}
		}
		modelProxy.endInit();
		// The collected rows are registered under their entry and sub-entry keys only after every
		// head has been filled.
		targetExtSet.AddExtendedDataEntities(entryKey, entryRows);
		if (StringUtils.isNotBlank(subEntryKey)) {
			targetExtSet.AddExtendedDataEntities(subEntryKey, subEntryRows);
		}
	}

	/**
	 * Makes room for count new rows and returns the index of the first: a new bill reuses its
	 * blank default rows from the top, an existing bill gets rows added after its own.
	 */
	private static int createRows(DrawDataModel modelProxy, String entryKey, int count, boolean newBill) {
		// A new bill with 1 default row and 3 groups gets 2 rows added and fills rows 0 to 2,
		// while with 5 default rows it adds none and rows 3 and 4 stay as they are. An existing
		// bill with 4 rows and 3 groups gets rows 4 to 6.
		int rowCount = modelProxy.getEntryRowCount(entryKey);
		if (!newBill) {
			modelProxy.batchCreateNewEntryRow(entryKey, count);
			return rowCount;
		}
		if (count > rowCount) {
			modelProxy.batchCreateNewEntryRow(entryKey, count - rowCount);
		}
		return 0;
	}
}
