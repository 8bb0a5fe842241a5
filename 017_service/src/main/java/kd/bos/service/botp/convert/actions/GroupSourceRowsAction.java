/*
 * Builds the tree of source-row groups for the rule's link entity map. Each source row is taken in
 * the list's current order, gets one group key per key builder and is filed under a root group
 * together with its row id. The finished tree is stored back on the map for the actions that
 * follow. When no group results, the next action is skipped.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.group.SourceRowId;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.botp.convert.group.SourceRowsGroupKey;
import kd.bos.service.botp.convert.group.SourceRowsGroupKeyBuilder;

/**
 * Groups the source rows, in their order, into target bills and entry rows by the rule's group
 * keys.
 */
public class GroupSourceRowsAction extends AbstractConvertAction {

	public GroupSourceRowsAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		LinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
		// The root has a null parent; addSourceRow files rows into the child groups read back
		// through getChildGroupList.
		SourceRowsGroup root = new SourceRowsGroup(null);
		for (DynamicObject sourceRow : linkEntityMap.getSourceRows()) {
			// One key per builder, added in the builders' order, so addSourceRow receives the keys
			// in that order.
			List<SourceRowsGroupKey> groupKeys = new ArrayList<>(3);
			for (SourceRowsGroupKeyBuilder builder : linkEntityMap.getSourceRowsGroupKeyBuilders()) {
				groupKeys.add(builder.getFldValues(linkEntityMap.getSrcFldPropertys(), sourceRow));
			}
			root.addSourceRow(sourceRow, SourceRowId.create(linkEntityMap, sourceRow), groupKeys);
		}
		linkEntityMap.setSourceRowsGroup(root);
		// With no source rows, addSourceRow is never called, the root has no children, and the
		// next action is skipped.
		if (root.getChildGroupList().isEmpty()) {
			setSkipNextAction(true);
		}
	}
}
