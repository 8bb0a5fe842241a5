package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The editor of a conversion rule's business rule (botp_updatedataservice): the rule the caller passes as
 * CRBizRuleElement JSON in "crbizruleelement" (blank for a new one), its description and the expression of its
 * formula action ("field = formula" on the target bill), which runs on each target bill. OK returns the rule with them;
 * both must be filled.
 */
public class UpdateDataServiceEdit extends AbstractFormPlugin {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String EXPRESSION = "Expression";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		CRBizRuleElement bizRule = getBizRule();
		getModel().setValue("description", bizRule.getDescription().toString());
		getModel().setValue("expression", getParameters(bizRule).get(EXPRESSION));
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			String description = (String) getModel().getValue("description");
			String expression = (String) getModel().getValue("expression");
			if (StringUtils.isBlank(description) || StringUtils.isBlank(expression)) {
				getView().showTipNotification(ResManager.loadKDString("请填写描述和赋值公式。", "UpdateDataServiceEdit_0", BOS_DESIGNER_PLUGIN));
				return;
			}
			CRBizRuleElement bizRule = getBizRule();
			bizRule.setDescription(new LocaleString(description));
			Map<String, Object> parameters = getParameters(bizRule);
			parameters.putIfAbsent("ruleType", "FormulaAction");
			parameters.put(EXPRESSION, expression);
			bizRule.setParameters(SerializationUtils.toJsonString(parameters));
			getView().returnDataToParent(SerializationUtils.toJsonString(bizRule));
		}
		getView().close();
	}

	private CRBizRuleElement getBizRule() {
		CRBizRuleElement bizRule = SerializationUtils.fromJsonString(
				(String) getView().getFormShowParameter().getCustomParam("crbizruleelement"), CRBizRuleElement.class);
		return bizRule == null ? new CRBizRuleElement() : bizRule;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> getParameters(CRBizRuleElement bizRule) {
		Map<String, Object> parameters = SerializationUtils.fromJsonString(bizRule.getParameters(), Map.class);
		return parameters == null ? new HashMap<>() : parameters;
	}
}
