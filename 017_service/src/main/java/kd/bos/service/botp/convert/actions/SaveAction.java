/*
 * Saves the target bills built in the current batch and sorts them into success and failure in the
 * batch result manager. Plugins first see, and may replace, the target entity set through the
 * after-convert event. Header entities whose bill already failed in the rule result manager are
 * failed without saving, and the rest go to a single save operation. Save errors are split into
 * bill-specific and general messages, failed ids are copied to the rule result manager, and saved
 * header objects are handed back for qualifying source groups. The batch's target and source data
 * is released at the end.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 保存行动<br>
 * 保存本批次中未标记为失败的目标单
 */
public class SaveAction extends AbstractConvertAction {

	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";

	/**
	 * 保存行动构造函数
	 * 
	 * @param context
	 * @param resultManager
	 */
	public SaveAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	/**
	 * 执行保存，并将保存结果分配给相应结果集
	 */
	@Override
	protected void doAction() {

		super.doAction();
		
		// 获取所有的目标单
		ExtendedDataEntitySet targetExtDataSet = getTargetExtendedDataEntities();
		
		//发布转换后事件
		AfterConvertEventArgs eventArgs = new AfterConvertEventArgs(targetExtDataSet, 
				this.ruleContext.getRuleCompiler().getLinkEntityMap().getSrcFldPropertys());
		// Plugins may replace the entity set held by the event args, which is reread right after
		// this call before headers are picked.
		this.ruleContext.getPlugInProxy().fireAfterConvert(eventArgs);
		
		//重新设定数据
		targetExtDataSet = eventArgs.getTargetExtDataEntitySet();
		
		// 单据头/独立单据体的记录集合
		ExtendedDataEntity[] headExtEntitys = targetExtDataSet.FindByEntityKey(this.context.getInputArgs().getTargetEntityNumber());

		// 给报告中回填单据最终状态
		Set<Object> pkIds = new HashSet<>(headExtEntitys.length);
		List<DynamicObject> targetBillObjs = new ArrayList<>(headExtEntitys.length);
		for (int i = 0; i < headExtEntitys.length; i++) {
			// Each header's bill is checked against the rule result manager; one already failed
			// there is failed again in this batch with a skip message and is not saved.
			DynamicObject obj = headExtEntitys[i].getDataEntity();

			// 如果主实体已失败了，直接失败
			Object billId = obj.getPkValue();

			// 目标单在其他批次已失败
			if (this.ruleResultManager.isFail(billId)) {

				// 目标单其他分批转换失败，本批跳过
				this.batchResultManager.addFailId(billId, ResManager.loadKDString("目标单其他分批转换失败，本批跳过", "SaveAction_0", BOS_MSERVICE_OPERATION));
			} else {

				// 待保存的目标单加入集合
				targetBillObjs.add(obj);
				pkIds.add(billId);
			}
		}

		if (!targetBillObjs.isEmpty()) {

			// 执行保存成功后，给结果集追加记录，转出失败的数据
			this.doSave(targetBillObjs.toArray(new DynamicObject[0]), pkIds);
		}
		
		
		//释放内存
		targetBillObjs = null;
		headExtEntitys = null;
		this.setTargetExtendedDataEntities(null);
        // Targets and the group root's source rows are dropped once saving is done.
        this.batchContext.getSourceRowsGroupRoot().clearSourceRow();
    }

	/**
	 * 执行保存
	 */
	private void doSave(DynamicObject[] objs, Set<Object> pkIds) {

		final String strTure = String.valueOf(true);
		OperateOption saveOption = OperateOption.create(); 
		// Each option is set to the text "true"; ignorewarn and ignoreinteraction let the save
		// proceed without prompting.
		saveOption.setVariableValue("ignorewarn", strTure);
		saveOption.setVariableValue("ignoreinteraction", strTure);
		saveOption.setVariableValue("bos_save_appendentryrows", strTure);
		saveOption.setVariableValue("ishasright", strTure);
		OperationResult saveResult = SaveServiceHelper.saveOperate(
				this.getContext().getTargetMainType().getName(), 
				objs, saveOption);

		// 在报告中给描述转换成功的目标单创建目标报告
		if (saveResult != null && saveResult.getSuccessPkIds() != null) {
			// Success ids are recorded first, because outFailMessage fails only the submitted ids
			// missing from this success set.
			this.batchResultManager.addSuccessIds(saveResult.getSuccessPkIds());
		}

		// 生成保存失败的错误信息
		outFailMessage(pkIds, saveResult);
		
		//输出成功单据数据包
		outSuccessObjs(objs);
	}

	/**
	 * 产生失败消息
	 * 
	 * @param pkIds
	 * @param saveResult
	 */
	private void outFailMessage(Set<Object> pkIds, OperationResult saveResult) {

		// 没有明确到单据的错误信息
		List<IOperateInfo> opFailInfos = new ArrayList<>(0);

		// 分单据的错误信息
		Map<Object, List<IOperateInfo>> billErrors = new HashMap<>(0);

		// 批量ID为为单笔结果，否则为批量保存成功失败分明的情况
		splitErrorInfoByBill(pkIds, saveResult, opFailInfos, billErrors);

		// The general messages, joined with line breaks, become the fail reason for any bill
		// without errors of its own.
		StringBuilder failMessage = new StringBuilder();
		for (IOperateInfo info : opFailInfos) {
			failMessage.append(info.getMessage()).append("  \r\n");
		}

		// 处理本次提交的每个目标单
		for (Object id : pkIds) {

			// 从成功结果集中排除
			if (!this.batchResultManager.getSuccessIds().contains(id)) {

				// 不包含该ID
				if (!billErrors.containsKey(id)) {
					this.batchResultManager.addFailId(id, failMessage.toString());
					continue;
				}

				// 分单据的错误信息
				StringBuilder errBuilder = new StringBuilder();
				errBuilder.append(ResManager.loadKDString("保存校验失败：\r\n", "SaveAction_1", BOS_MSERVICE_OPERATION));

				// 这里为避免因有一个提示中包含大量换行，导致结果里的消息过多，这里最多只输出4条
				int i = 0;
				for (IOperateInfo info : billErrors.get(id)) {
					// At most four messages per bill: the first three end with a line break, the
					// fourth ends with "  ..." and the loop stops.
					if (i >= 3) {
						errBuilder.append(info.getMessage()).append("  ...");
						break;
					}
					errBuilder.append(info.getMessage()).append("  \r\n");
					i++;
				}
				this.batchResultManager.addFailId(id, errBuilder.toString());
			}
		}
		if (!this.batchResultManager.getFailIds().isEmpty()) {
			// The rule result manager's isFail check in doAction reads these ids, so the same bill
			// is skipped in batches that run afterward with that manager.
			this.ruleResultManager.addFailBillIds(this.batchResultManager.getFailIds().keySet().toArray());
		}
	}
	
    /**
     * 输出成功单据数据包
     * 
     * @param objs 需要保存的数据包
     */
    private void outSuccessObjs(DynamicObject[] objs) {
        
        //构建单据ID与数据包的对照关系
        Map<Object, DynamicObject> idToObjs = new HashMap<>(objs.length);
        for (DynamicObject obj : objs) {
            Object id = obj.getPkValue();
            idToObjs.put(id, obj);
        }
        
        //获取整单的目标单保存结果
        List<DynamicObject> successObjs = new ArrayList<>();
        // Only a group whose start entry seq is 1, whose isExistNextBatch is true and whose target
        // bill saved successfully returns its saved object.
        for (SourceRowsGroup billGroup : this.getSourceRowsGroupRoot().getChildGroupList()) {

            // 仅对实体头操作
			if (billGroup.getStartEntrySeq() == 1
					&& billGroup.isExistNextBatch()
					&& this.batchResultManager.getSuccessIds().contains(billGroup.getTargetBillId())) {

				// 只返回订单头，包括单据体行
				successObjs.add(idToObjs.get(billGroup.getTargetBillId()));
			}
        }
		if (!successObjs.isEmpty()) {
			this.ruleResultManager.putTargetBillHeads(successObjs.toArray(new DynamicObject[0]));
		}
    }

	/**
	 * 拆分错误信息，有的可能归到单据上，有的不能归属到单据上
	 * 
	 * @param pkIds
	 * @param saveResult
	 * @param opFailInfos
	 * @param billErrors
	 */
	private void splitErrorInfoByBill(Set<Object> pkIds, OperationResult saveResult, List<IOperateInfo> opFailInfos,
			Map<Object, List<IOperateInfo>> billErrors) {

		// A non-null but empty success list with a non-blank message is treated as a whole-batch
		// failure, and the message is kept as a general error.
		if (saveResult.getSuccessPkIds() != null && saveResult.getSuccessPkIds().isEmpty()
				&& StringUtils.isNotBlank(saveResult.getMessage())) {

			// 整批单据提交失败，包含没有到单据提示错误
			OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
			errInfo.setMessage(saveResult.getMessage());
			opFailInfos.add(errInfo);
		}

		for (IOperateInfo info : saveResult.getAllErrorOrValidateInfo()) {
			Object pkValue = info.getPkValue();
			// Errors whose pk value is not one of the submitted ids count as general errors.
			if (!pkIds.contains(pkValue)) {
				opFailInfos.add(info);
				continue;
			}

			// 分单据的错误信息
			if (!billErrors.containsKey(pkValue)) {
				billErrors.put(pkValue, new ArrayList<IOperateInfo>());
			}
			billErrors.get(pkValue).add(info);
		}

		// 没有拿到保存结果的错误信息
		if (opFailInfos.isEmpty()) {

			// 增加没有原因导致的保存失败提示
			OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
			// Guarantees at least one general message, so a bill that fails with no reported
			// reason still gets a fail message.
			errInfo.setMessage(ResManager.loadKDString("未知原因导致的保存失败！", "SaveAction_2", BOS_MSERVICE_OPERATION));
			opFailInfos.add(errInfo);
		}
	}
}
