package kd.bos.newdevportal.entity.designer.rules;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.rule.IBizRuleEditor;

/**
 * The precondition editor as the formula panel of a rule action: the action editor (RulesServiceEditPlugin) shows it in
 * its container with the fields a formula may use as "context", and "InContainer" set; PreConditionEditPlugin reads
 * them from "metaDataJson", which this plug-in fills from those parameters before the editor loads.
 */
public class RuleActionFormulaPanelPlugin extends AbstractFormPlugin {

	@Override
	public void initialize() {
		Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
		if (params.get("metaDataJson") != null || params.get(IBizRuleEditor.CustParam_Context) == null) {
			return;
		}
		Map<String, Object> metaData = new HashMap<>();
		metaData.put("Items", params.get(IBizRuleEditor.CustParam_Context));
		metaData.put("InContainer", String.valueOf(params.get("InContainer")));
		metaData.put("isReportForm", params.get("isReportForm"));
		params.put("metaDataJson", metaData);
	}
}
