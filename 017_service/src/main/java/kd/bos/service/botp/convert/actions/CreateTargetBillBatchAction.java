/*
 * Creates or reuses a target bill for one batch of source rows when one bill is split across
 * batches. A batch is skipped and recorded as failed once another batch of the same bill has
 * failed. If the bill head already exists, it is drawn into the model for this batch to extend.
 * Otherwise only the batch starting at entry seq 1 creates it and sets its id to the group's
 * target bill id.
 */
package kd.bos.service.botp.convert.actions;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.group.SourceRowsGroup;

/**
 * 
 * 生成目标单据的批次处理的流程
 * 
 * @see kd.bos.service.botp.convert.actions.CreateTargetBillAction
 * 
 */
public class CreateTargetBillBatchAction extends CreateTargetBillAction {
	
	public CreateTargetBillBatchAction(ConvertContext context,
		ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
	}

	@Override
	protected boolean createNewData(SourceRowsGroup srcBillGroup,StringBuilder errMessage) {
		if (ruleResultManager.isFail(srcBillGroup.getTargetBillId())) {
			batchResultManager.addFailId(srcBillGroup.getTargetBillId(),
					ResManager.loadKDString("目标单其他分批转换失败，本批跳过",
						"CreateTargetBillBatchAction_0", "bos-mservice-operation", new Object[0]));
			return false;
		}

		DynamicObject billObj = ruleResultManager.getTargetBillHead(context.getTargetMainType(),
				srcBillGroup.getTargetBillId());
		if (billObj != null) {
			getModelProxy().draw(billObj);
		} else { // 目标单尚未生成时，只有首批创建，主键取分组指定的目标单主键
			// Later batches cannot create the bill themselves, so they return false without
			// recording a failure.
			if (srcBillGroup.getStartEntrySeq() > 1) {
				return false;
			}
			 boolean success = super.createNewData(srcBillGroup,errMessage);
			 if (success)
			 {
				getModelProxy().getDataEntity().set("id", srcBillGroup.getTargetBillId());
			 }
			 else
			 {
					batchResultManager.addFailId(srcBillGroup.getTargetBillId(), errMessage.toString());
			 }
			return success;
		}

		return true;
	}

}
