/*
 * Loads a WriteBackRuleElement into the write-back rule editor's model and declares the field keys
 * that WBRuleGetHelper reads back with, so renaming a key here changes both directions. setRule
 * writes every header field between beginInit and endInit, then refreshes the view once.
 * Conditions and formula expressions are stored as JSON plus a separate description field named
 * key + DESC. The formula entry is emptied and refilled with one row per formula, in list order.
 */
package kd.bos.designer.botp;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Shows a write-back rule in its editor: the header fields, the close and excess settings with
 * their conditions (kept as JSON beside their descriptions), and one row a write-back formula.
 */
public class WBRuleSetHelper {
	static final String NAME = "name";
	static final String SOURCE_ENTITY = "sourceentity";
	static final String TARGET_ENTITY = "targetentity";
	static final String OP = "op";
	static final String DISTRIBUTE = "distribute";
	static final String CLOSE_TYPE = "closetype";
	static final String ENTRY_CLOSE_FIELD = "entryclosefield";
	static final String ENTRY_CLOSE_SUCCESS = "entryclosesuccess";
	static final String ENTRY_CLOSE_FAIL = "entryclosefail";
	static final String BILL_CLOSE_FIELD = "billclosefield";
	static final String BILL_CLOSE_SUCCESS = "billclosesuccess";
	static final String BILL_CLOSE_FAIL = "billclosefail";
	static final String EXCESS_CHECK = "excesscheck";
	static final String EXCESS_TRUE = "excesstrue";
	static final String EXCESS_FALSE = "excessfalse";
	static final String EXCESS_MESSAGE = "excessmessage";
	/** Conditions of the rule: each JSON field has its description field, the same key + "desc". */
	static final String CLOSE_CHECK_CONDITION = "closecheckcondition";
	static final String EXCESS_TYPE_CONDITION = "excesstypeselectcondition";
	static final String EXCESS_CHECK_CONDITION = "excesscheckcondition";
	static final String DESC = "desc";
	static final String FORMULAS = "formulas";
	/**
	 * The formula's saved id; WBRuleGetHelper keeps it when non-zero, so an edited formula keeps
	 * its identity.
	 */
	static final String FORMULA_ID = "formulaid";
	static final String WRITE_TYPE = "writetype";
	static final String COMMIT_FIELD = "sourcecommitfield";
	static final String COMMIT_FIELD_NAME = "sourcecommitfieldname";
	/**
	 * The expression's JSON; its description goes to FORMULA + DESC, that is "formuladesc".
	 */
	static final String FORMULA = "formula";
	/**
	 * A formula's own condition; setCondition pairs it with "conditiondesc".
	 */
	static final String FORMULA_CONDITION = "condition";
	static final String DISABLED = "disabled";
	/** Ticked while the rule's status is "1" (enabled), "2" (disabled) otherwise. */
	static final String ENABLE = "enable";

	private final IFormView view;

	public WBRuleSetHelper(IFormView view, AbstractFormPlugin plugin) {
		this.view = view;
	}

	private IDataModel getModel() {
		return view.getModel();
	}

	public void setRule(WriteBackRuleElement rule) {
		IDataModel model = getModel();
		// beginInit and endInit bracket all the bulk writes as initialization, and the view is
		// refreshed only after both, so the editor shows the whole rule at once.
		model.beginInit();
		model.setValue(NAME, rule.getName());
		model.setValue(SOURCE_ENTITY, rule.getSourceEntityNumber());
		model.setValue(TARGET_ENTITY, rule.getTargetEntityNumber());
		model.setValue(OP, rule.getOp());
		model.setValue(DISTRIBUTE, rule.getDistribute());
		model.setValue(CLOSE_TYPE, rule.getCloseType());
		model.setValue(ENTRY_CLOSE_FIELD, rule.getEntryCloseFieldKey());
		model.setValue(ENTRY_CLOSE_SUCCESS, rule.getEntryCloseFieldSuccesStatus());
		model.setValue(ENTRY_CLOSE_FAIL, rule.getEntryCloseFieldFailStatus());
		model.setValue(BILL_CLOSE_FIELD, rule.getBillCloseFieldKey());
		model.setValue(BILL_CLOSE_SUCCESS, rule.getBillCloseFieldSuccesStatus());
		model.setValue(BILL_CLOSE_FAIL, rule.getBillCloseFieldFailStatus());
		model.setValue(EXCESS_CHECK, rule.getExcessCheck());
		model.setValue(EXCESS_TRUE, rule.getExcessTrue());
		model.setValue(EXCESS_FALSE, rule.getExcessFalse());
		model.setValue(EXCESS_MESSAGE, rule.getExcessCheckMessage());
		// The status maps to a checkbox: only "1" ticks it, so "2", null or any other value shows
		// as unticked and reads back as "2".
		model.setValue(ENABLE, "1".equals(rule.getCustStatus()));
		setCondition(CLOSE_CHECK_CONDITION, rule.getCloseCheckCondition(), -1);
		setCondition(EXCESS_TYPE_CONDITION, rule.getExcessTypeSelectCondition(), -1);
		setCondition(EXCESS_CHECK_CONDITION, rule.getExcessCheckConditon(), -1);
		// Formulas are written after the header and before endInit, so their rows fall inside the
		// same initialization.
		setFormulas(rule.getFormulas());
		model.endInit();
		view.updateView();
	}

	private void setFormulas(List<WriteBackFormula> formulas) {
		IDataModel model = getModel();
		// Existing rows are removed first, so loading a rule never leaves rows from a previous
		// one; with no formulas the entry stays empty.
		model.deleteEntryData(FORMULAS);
		if (formulas.isEmpty()) {
			return;
		}
		// Creates all rows in one call; the i-th returned row index gets the i-th formula, so row
		// order follows list order.
		int[] rows = model.batchCreateNewEntryRow(FORMULAS, formulas.size());
		for (int i = 0; i < rows.length; i++) {
			WriteBackFormula formula = formulas.get(i);
			int row = rows[i];
			model.setValue(FORMULA_ID, formula.getId(), row);
			model.setValue(WRITE_TYPE, formula.getWriteType(), row);
			model.setValue(COMMIT_FIELD, formula.getSourceCommitFieldKey(), row);
			model.setValue(DISABLED, formula.isDisabled(), row);
			setCondition(FORMULA_CONDITION, formula.getCondition(), row);
			CRFormula expr = formula.getFormula();
			// The expression is stored as JSON for WBRuleGetHelper to parse back, with its
			// description beside it; a null expression clears both fields.
			model.setValue(FORMULA, expr == null ? null : SerializationUtils.toJsonString(expr), row);
			model.setValue(FORMULA + DESC, expr == null ? null : expr.getExprDesc(), row);
		}
	}

	/** Writes a condition's JSON and its description; a row below 0 writes the header fields. */
	private void setCondition(String key, CRCondition condition, int row) {
		// A null condition clears both the JSON and description fields, so no value from an
		// earlier rule is left behind.
		String json = condition == null ? null : SerializationUtils.toJsonString(condition);
		String desc = condition == null ? null : condition.getExprDesc();
		if (row < 0) {
			getModel().setValue(key, json);
			getModel().setValue(key + DESC, desc);
		} else {
			getModel().setValue(key, json, row);
			getModel().setValue(key + DESC, desc, row);
		}
	}
}
