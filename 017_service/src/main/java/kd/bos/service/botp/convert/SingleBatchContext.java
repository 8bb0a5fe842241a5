package kd.bos.service.botp.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.service.botp.convert.compiler.AbstractEntityMap;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * The state of one batch of a push that saves: its source row groups, the rows loaded for the
 * depended entities, its own data model and target bills. Batches may run on several threads, so
 * nothing here is shared between them.
 */
public class SingleBatchContext {

	private SingleRuleContext ruleContext;
	private SourceRowsGroup sourceRowsGroupRoot;
	private DrawDataModel modelProxy;
	private ExtendedDataEntitySet targetExtendedDataEntities;
	private boolean skipNextAction;
	private Map<AbstractEntityMap, List<DynamicObject>> dependEntitySourceRows = new HashMap<>();

	public SingleRuleContext getRuleContext() {
		return ruleContext;
	}

	public void setRuleContext(SingleRuleContext ruleContext) {
		this.ruleContext = ruleContext;
	}

	public SourceRowsGroup getSourceRowsGroupRoot() {
		return sourceRowsGroupRoot;
	}

	public void setSourceRowsGroupRoot(SourceRowsGroup sourceRowsGroupRoot) {
		this.sourceRowsGroupRoot = sourceRowsGroupRoot;
	}

	public DrawDataModel getModelProxy() {
		return modelProxy;
	}

	public void setModelProxy(DrawDataModel modelProxy) {
		this.modelProxy = modelProxy;
	}

	public ExtendedDataEntitySet getTargetExtendedDataEntities() {
		return targetExtendedDataEntities;
	}

	public void setTargetExtendedDataEntities(ExtendedDataEntitySet targetExtendedDataEntities) {
		this.targetExtendedDataEntities = targetExtendedDataEntities;
	}

	public boolean isSkipNextAction() {
		return skipNextAction;
	}

	public void setSkipNextAction(boolean skipNextAction) {
		this.skipNextAction = skipNextAction;
	}

	/**
	 * The rows of a depended entity loaded for this batch; empty until loaded.
	 */
	public List<DynamicObject> getDependEntitySourceRows(AbstractEntityMap entityMap) {
		return dependEntitySourceRows.computeIfAbsent(entityMap, key -> new ArrayList<>());
	}

	public void putDependEntitySourceRows(AbstractEntityMap entityMap, List<DynamicObject> rows) {
		dependEntitySourceRows.put(entityMap, rows);
	}

	/**
	 * Drops the batch's rows and bills once it is done.
	 */
	public void clearMemory() {
		dependEntitySourceRows.clear();
		targetExtendedDataEntities = null;
		modelProxy = null;
		if (sourceRowsGroupRoot != null) {
			sourceRowsGroupRoot.clearSourceRow();
		}
	}
}
