/*
 * Runs an automatic push to a target bill once an operation's transaction has finished. Settings
 * come lazily from the rule's JSON parameter, and the operation key and name come from the
 * operation metadata. afterExecuteOperationTransaction copies these into a PushAndSaveExecuter and
 * runs it on the operated data. The push's own messages are relabelled and added to this
 * operation's result. Every other hook does nothing, and the push is skipped when the current
 * operation is itself a push-and-save to the same target bill.
 */
package kd.bos.service.operation.bizrule;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>业务操作后策略的自动下推业务规则策略实现类，主要承接调用下推并保存操作</p>
 */
public class AutoPushOpAction extends AbstractOpBizRuleAction {

	private static final Log log = LogFactory.getLog(AutoPushOpAction.class);

	private Map<String, Object> params;
	
	/**
	 * The parsed map is cached after the first non-blank parse. A blank parameter leaves params
	 * null and is checked again on each call, so every getter below falls back to null or false.
	 */
	private Map<String, Object> getParams() {
		if(params == null) {
			if(StringUtils.isBlank(super.getBizRule().getParameter())) return null;
			params = SerializationUtils.fromJsonString(super.getBizRule().getParameter(), Map.class);
		}
		return params;
	}
	
	private String getOperationKey() {
		// Without operation metadata there is no key, and the executer receives null.
		if(operateMeta == null) {
			return null;
		}
		return (String)operateMeta.get("key");
	}
	
	/**
	 * Picks the name in the current language first, then zh_CN, then null. For example, if the
	 * language is en_US and the name map holds only zh_CN, the zh_CN text is returned.
	 */
	private String getOperationName() {
		String operationName = null;
		if(operateMeta != null && operateMeta.containsKey("name")) {
			Map<String, Object> opName = (Map<String, Object>)operateMeta.get("name");
		    if(opName.containsKey(ResManager.getLanguage())) {
		    	operationName = (String)opName.get(ResManager.getLanguage());
		    } else {
		    	Object zh_cn = opName.get("zh_CN");
		    	if(zh_cn != null) {
		    		operationName = (String)zh_cn;
		    	}
		    }
		    return operationName;
		} else {
			return operationName;
		}
	}
	
	private String getOpBizRuleName() {
		// When the rule has no name, the rule type is used in its place.
		if(super.getBizRule().getName() != null) {
			return super.getBizRule().getName().toString();
		}
		return super.getBizRule().getRuleType();
	}
	
	private String getTargetEntityNumber() {
		Map<String, Object> params = getParams();
		if(params != null) {
			return params.get("targetBill").toString();
		}
		return null;
	}
	
	private String getConvertRuleId() {
		Map<String, Object> params = getParams();
		String ruleId = null;
		// When params is null, ruleId stays null, and the "@all" mapping below does not apply.
		if(params != null) {
			ruleId = params.get("ruleId").toString();
		}
		if(StringUtils.equals(ruleId, "@all")) {
			// @all 表示全部规则，转为空串传给下推
			ruleId = "";
		}
		return ruleId;
	}
	
	private String getTargetOperation() {
		Map<String, Object> params = getParams();
		if(params != null) {
			return params.get("afterOperation").toString();
		}
		return null;
	}
	
	/**
	 * A missing parameter or a missing key gives false, so no right check is requested. The
	 * submit, audit and batch flags below follow the same pattern.
	 */
	private boolean isCheckNewRight() {
		Map<String, Object> params = getParams();
		if(params != null) {
			Boolean checkRight = (Boolean)params.get("checkNewRight");
			if(checkRight != null) {
				return checkRight;
			}
		}
		return false;
	}
	
	private boolean isCheckSubmitRight() {
		Map<String, Object> params = getParams();
		if(params != null) {
			Boolean checkRight = (Boolean)params.get("checkSubmitRight");
			if(checkRight != null) {
				return checkRight;
			}
		}
		return false;
	}
	
	private boolean isCheckAuditRight() {
		Map<String, Object> params = getParams();
		if(params != null) {
			Boolean checkRight = (Boolean)params.get("checkAuditRight");
			if(checkRight != null) {
				return checkRight;
			}
		}
		return false;
	}
	
	/**
	 * <p>获取是否批量下推，否则逐单下推</p>
	 * 
	 * @return 是否批量下推
	 */
	private boolean isBatchPush() {
		Map<String, Object> params = getParams();
		if (params != null) {
			Boolean batchPush = (Boolean) params.get("batchPush");
			if (batchPush != null) {
				return batchPush;
			}
		}
		return false;
	}

	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// 该规则不需要补充属性
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
		// 该规则不需要增加校验器
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		// 下推在操作事务执行完毕之后进行，此处不实现任何逻辑
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		// Stops a push-and-save operation from firing this rule again for the bill it already
		// targets. A push-and-save to a different target bill still goes ahead.
		if (isPushAndSaveOp() && isSameTargetBill()) {
			log.info("current op is pushandsave, cann't execute autopush bizerule again");
			return;
		}
		// With null or empty data entities, nothing is pushed and no messages are added.
		if (e.getDataEntities() != null && e.getDataEntities().length > 0) {
			PushAndSaveExecuter executer = new PushAndSaveExecuter();
			executer.setSourceBill(this.billEntityType.getName());
			executer.setTargetBill(getTargetEntityNumber());
			executer.setRuleId(getConvertRuleId());
			executer.setCheckNewRight(this.isCheckNewRight());
			executer.setCheckSubmitRight(this.isCheckSubmitRight());
			executer.setCheckAuditRight(this.isCheckAuditRight());
			executer.setOpKey(this.getOperationKey());
			executer.setOpName(this.getOperationName());
			executer.setOpBizRuleKey(super.getBizRule().getKey());
			executer.setOpBizRuleName(this.getOpBizRuleName());
			executer.setTargetOperation(this.getTargetOperation());
			executer.setOption(this.getOption());
			if(this.getOperationContext() != null) {
				// 传递操作日志
				executer.setOperateLog(this.getOperationContext().getOperateLog());
			}

			// The push writes into its own result, which is then copied into this operation's
			// result below.
			OperationResult pushAndSaveResult = new OperationResult();
			executer.setOperationResult(pushAndSaveResult);
			executer.setMergeResult(true);
			executer.setThrowExecptin(true);
			// Push mode is the inverse of batchPush. An absent batchPush gives false, so oneByOne
			// is true and bills are pushed one at a time.
			executer.setOneByOne(!isBatchPush());
			executer.execute(e.getDataEntities());

			// Each push message gets the localized "auto push report" prefix and is downgraded to
			// Info before it is appended. It therefore shows as a report line and not at its
			// original level.
			for (OperateErrorInfo errorInfo : pushAndSaveResult.getAllErrorInfo()) {
				errorInfo.setMessage(String.format(
						ResManager.loadKDString("自动下推报告 - %s", "AutoPushOpAction_0", "bos-mservice-operation", new Object[0]),
						errorInfo.getMessage()));
				errorInfo.setLevel(ErrorLevel.Info);
				super.getOperationResult().getAllErrorInfo().add(errorInfo);
			}
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		return;
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		return;
	}
	/**
	 * <p>根据操作元数据判断是否为下推保存</p>
	 * 
	 * @return 是否为下推保存
	 */
	private boolean isPushAndSaveOp() {
		if(operateMeta == null) {
			return false;
		}
		if(!operateMeta.containsKey("type")) {
			return false;
		}
		String opType = (String)operateMeta.get("type");
		// Only an operation whose "type" is exactly "pushandsave" counts. A missing type gives
		// false.
		if(StringUtils.equals(opType, "pushandsave")) {
			return true;
		}
		return false;
	}

	/**
	 * <p>判断下推保存操作的目标单是否与本规则的目标单相同</p>
	 * 
	 * @return 目标单是否相同
	 */
	private boolean isSameTargetBill() {
		if (operateMeta == null) {
			return false;
		}
		if (!operateMeta.containsKey("parameter")) {
			return false;
		}
		Map<String, Object> opParameter = (Map<String, Object>) operateMeta.get("parameter");
		if(opParameter == null) return false;
		// The operation parameter uses the key "targetbill", while the rule parameter uses
		// "targetBill". Both values are compared as plain strings.
		String targetBill1 = (String) opParameter.get("targetbill");
		String targetBill2 = this.getTargetEntityNumber();
		return StringUtils.equals(targetBill1, targetBill2);
	}
}
