package kd.bos.service.botp.convert.actions;

import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.SingleBatchContext;
import kd.bos.service.botp.convert.SingleBatchResultManager;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.SingleRuleResultManager;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * One step of a conversion. The engine gives every step the run's context and result manager, and
 * before each rule the rule's context and result manager; a step of a batch also gets the batch's.
 * A step that sets skip-next-action stops the later steps of the rule (or of the batch).
 */
public abstract class AbstractConvertAction {

	protected ConvertContext context;
	protected ConvertResultManager resultManager;
	protected SingleRuleContext ruleContext;
	protected SingleRuleResultManager ruleResultManager;
	protected SingleBatchContext batchContext;
	protected SingleBatchResultManager batchResultManager;

	public AbstractConvertAction(ConvertContext context, ConvertResultManager resultManager) {
		this.context = context;
		this.resultManager = resultManager;
	}

	/**
	 * Runs the step, unless an earlier step of the rule or batch asked to skip the rest.
	 */
	public void action() {
		if (isSkipNextAction()) {
			return;
		}
		doAction();
	}

	/**
	 * The work of the step.
	 */
	protected void doAction() {
	}

	public ConvertContext getContext() {
		return context;
	}

	public ConvertResultManager getResultManager() {
		return resultManager;
	}

	public SingleRuleContext getRuleContext() {
		return ruleContext;
	}

	public void setRuleContext(SingleRuleContext ruleContext) {
		this.ruleContext = ruleContext;
	}

	public SingleRuleResultManager getRuleResultManager() {
		return ruleResultManager;
	}

	public void setRuleResultManager(SingleRuleResultManager ruleResultManager) {
		this.ruleResultManager = ruleResultManager;
	}

	public void setBatchContext(SingleBatchContext batchContext) {
		this.batchContext = batchContext;
	}

	public void setBatchResultManager(SingleBatchResultManager batchResultManager) {
		this.batchResultManager = batchResultManager;
	}

	protected boolean isSkipNextAction() {
		return batchContext != null ? batchContext.isSkipNextAction() : ruleResultManager.isSkipNextAction();
	}

	protected void setSkipNextAction(boolean skipNextAction) {
		if (batchContext != null) {
			batchContext.setSkipNextAction(skipNextAction);
		} else {
			ruleResultManager.setSkipNextAction(skipNextAction);
		}
	}

	/**
	 * The data model the target bills are built in: the batch's own, or the rule's.
	 */
	protected DrawDataModel getModelProxy() {
		return batchContext != null ? batchContext.getModelProxy() : ruleContext.getModelProxy();
	}

	/**
	 * The source rows grouped by target bill: the batch's, or those of the rule's link entity.
	 */
	protected SourceRowsGroup getSourceRowsGroupRoot() {
		return batchContext != null ? batchContext.getSourceRowsGroupRoot()
				: ruleContext.getRuleCompiler().getLinkEntityMap().getSourceRowsGroup();
	}

	protected ExtendedDataEntitySet getTargetExtendedDataEntities() {
		return batchContext != null ? batchContext.getTargetExtendedDataEntities()
				: ruleResultManager.getTargetExtendedDataEntities();
	}

	protected void setTargetExtendedDataEntities(ExtendedDataEntitySet targetExtendedDataEntities) {
		if (batchContext != null) {
			batchContext.setTargetExtendedDataEntities(targetExtendedDataEntities);
		} else {
			ruleResultManager.setTargetExtendedDataEntities(targetExtendedDataEntities);
		}
	}
}
