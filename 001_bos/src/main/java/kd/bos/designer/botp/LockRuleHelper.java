package kd.bos.designer.botp;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Locks the rule editor: a rule that cannot be modified (a preset rule of another developer, or
 * no rule at all) shows its values but offers nothing to change them with.
 */
public class LockRuleHelper implements RuleFormConst {

	/** Every field, entry and bar of the rule's pages. */
	private static final String[] RULE_CONTROLS = { FName, FRunConditionDesc, FEnabled, FDefault, FVisibled, FAutoSave,
			F_LK_TargetEntryKey, F_LK_TargetSubEntryKey, F_LK_SourceEntryKey, F_LK_SourceSubEntryKey, F_LK_SourceLayout,
			F_LK_LinkRecord, Entity_BillTypeMap, Entity_FieldMap, Entity_BizRule, Entity_Plugin, FilterGrid, F_FT_FilterDesc,
			GBillCombo, GBillEntry, GEntryCombo, GEntry, GSubEntryCombo, GSubEntry, BarBillTypeMap, BarFieldMap, Bar_BizRule,
			BarPlugIn, btnSave, btn_FM_AutoMatchField };

	private final IFormView view;

	public LockRuleHelper(IFormView view, AbstractFormPlugin plugin) {
		this.view = view;
	}

	public void lockRule(boolean lock) {
		view.setEnable(!lock, RULE_CONTROLS);
	}

	/** Shows or hides the note that the rule belongs to another developer. */
	public void setLabelIsvVisiable(boolean visible) {
		view.setVisible(visible, LableIsv);
	}
}
