/*
 * Loads the depended source rows for the current batch only. The maps are taken in anchor order,
 * each is queried with its batch filter, and the rows are stored on the batch context rather than
 * on the map.
 */
package kd.bos.service.botp.convert.actions;

import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.DependEntityMap;

/**
 * Reads, for one batch, the rows of the depended source entities below the batch's source rows.
 */
public class LoadDependEntityRowsBatchAction extends AbstractConvertAction {

	public LoadDependEntityRowsBatchAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		for (DependEntityMap entityMap : LoadDependEntityRowsAction
				.sortByAnchor(ruleContext.getRuleCompiler().getDependEntityMaps().values())) {
			// compileBatchQFilter builds the filters from the batch context; queryRows also sets
			// the map's field properties the first time it meets that map.
			batchContext.putDependEntitySourceRows(entityMap, LoadDependEntityRowsAction.queryRows(
					context.getSourceMainType().getName(), entityMap, entityMap.compileBatchQFilter(batchContext)));
		}
	}
}
