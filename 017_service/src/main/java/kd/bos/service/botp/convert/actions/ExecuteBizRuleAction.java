/*
 * Applies the rule's business rules to the current target extended entities. It copies the rule's
 * actions, sorts them by seq and skips disabled ones. For each remaining rule it builds a
 * CRBizRuleContext with the target type, conversion rule, business rule and function library,
 * creates the action class by reflection and calls convert. A missing policy or an empty action
 * list does nothing.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.BizRulePolicy;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.runtime.CRBizRuleAction;
import kd.bos.entity.botp.runtime.CRBizRuleContext;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

/**
 * Runs the rule's enabled business rules on the target bills, in seq order. A business rule names
 * its action in its parameters ("ruleType": "FormulaAction", "FillQtyAction", or a class name).
 */
public class ExecuteBizRuleAction extends AbstractConvertAction {

	private static final String BIZRULE_PACKAGE = "kd.bos.service.botp.convert.bizrule.";

	public ExecuteBizRuleAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		BizRulePolicy policy = ruleContext.getRule().getBizRulePolicy();
		if (policy == null || policy.getActions().isEmpty()) {
			return;
		}
		List<CRBizRuleElement> bizRules = new ArrayList<>(policy.getActions());
		// Sorting a copy leaves the policy's own list order unchanged, and rules with equal seq
		// keep their listed order because List.sort is stable.
		bizRules.sort(Comparator.comparingInt(CRBizRuleElement::getSeq));
		for (CRBizRuleElement bizRule : bizRules) {
			if (!bizRule.isEnabled()) {
				continue;
			}
			CRBizRuleContext bizRuleContext = new CRBizRuleContext();
			bizRuleContext.setMainType(context.getTargetMainType());
			bizRuleContext.setConvertRule(ruleContext.getRule());
			bizRuleContext.setBizRule(bizRule);
			bizRuleContext.setFuncLib(ruleContext.getFuncLib());
			CRBizRuleAction action = createAction(bizRule);
			action.setContext(bizRuleContext);
			action.convert(getTargetExtendedDataEntities());
		}
	}

	@SuppressWarnings("unchecked")
	private static CRBizRuleAction createAction(CRBizRuleElement bizRule) {
		String ruleType = null;
		if (StringUtils.isNotBlank(bizRule.getParameters())) {
			Map<String, Object> parameters = SerializationUtils.fromJsonString(bizRule.getParameters(), Map.class);
			ruleType = (String) parameters.get("ruleType");
		}
		// Blank parameters or a missing ruleType entry fail the whole step with a business
		// exception naming the rule's description.
		if (StringUtils.isBlank(ruleType)) {
			throw new KDBizException(String.format(ResManager.loadKDString("业务规则“%s”没有指定规则类型",
					"ExecuteBizRuleAction_0", "bos-mservice-operation"), bizRule.getDescription()));
		}
		// A type without a dot is a simple name in the bizrule package, so "FillQtyAction" becomes
		// kd.bos.service.botp.convert.bizrule.FillQtyAction; a dotted type is taken as a full
		// class name.
		String className = ruleType.indexOf('.') < 0 ? BIZRULE_PACKAGE + ruleType : ruleType;
		try {
			// The class is created through its no-argument constructor. A class that cannot be
			// found or created, or one that is not a CRBizRuleAction, becomes a business exception
			// naming the rule and its type.
			return (CRBizRuleAction) Class.forName(className).newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new KDBizException(String.format(ResManager.loadKDString("业务规则“%s”的规则类型%s不存在",
					"ExecuteBizRuleAction_1", "bos-mservice-operation"), bizRule.getDescription(), ruleType));
		}
	}
}
