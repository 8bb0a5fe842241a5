/*
 * Copies the write-back rule editor's model back into a WriteBackRuleElement, the reverse of
 * WBRuleSetHelper, whose field keys it imports statically so both helpers address the same fields.
 * getRule reads header values through getString with row -1 and rebuilds the rule's formula list
 * from the formula entry rows. Conditions and formula expressions are parsed back from the JSON
 * strings the set helper wrote, and a blank field gives null.
 */
package kd.bos.designer.botp;

import static kd.bos.designer.botp.WBRuleSetHelper.*;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Reads the write-back rule editor back into the rule: what the editor shows replaces the rule's
 * values; what it does not show (such as the business rules) is kept.
 */
public class WBRuleGetHelper {

	/**
	 * The editor whose model each read goes through; getModel asks it for the model on every call.
	 */
	private final IFormView view;

	public WBRuleGetHelper(IFormView view, AbstractFormPlugin plugin) {
		this.view = view;
	}

	private IDataModel getModel() {
		return view.getModel();
	}

	/**
	 * Overwrites the rule in place. Op, distribute, close type and the excess settings keep the
	 * rule's current value when their field is blank. Name, entity numbers, close field keys and
	 * statuses are always replaced, with null when empty.
	 */
	public void getRule(WriteBackRuleElement rule) {
		rule.setName(getLocaleString(NAME));
		rule.setSourceEntityNumber(getString(SOURCE_ENTITY, -1));
		rule.setTargetEntityNumber(getString(TARGET_ENTITY, -1));
		String op = getString(OP, -1);
		if (StringUtils.isNotBlank(op)) {
			rule.setOp(op);
		}
		String distribute = getString(DISTRIBUTE, -1);
		if (StringUtils.isNotBlank(distribute)) {
			rule.setDistribute(distribute);
		}
		String closeType = getString(CLOSE_TYPE, -1);
		if (StringUtils.isNotBlank(closeType)) {
			rule.setCloseType(closeType);
		}
		rule.setEntryCloseFieldKey(getString(ENTRY_CLOSE_FIELD, -1));
		rule.setEntryCloseFieldSuccesStatus(getString(ENTRY_CLOSE_SUCCESS, -1));
		rule.setEntryCloseFieldFailStatus(getString(ENTRY_CLOSE_FAIL, -1));
		rule.setBillCloseFieldKey(getString(BILL_CLOSE_FIELD, -1));
		rule.setBillCloseFieldSuccesStatus(getString(BILL_CLOSE_SUCCESS, -1));
		rule.setBillCloseFieldFailStatus(getString(BILL_CLOSE_FAIL, -1));
		String excessCheck = getString(EXCESS_CHECK, -1);
		if (StringUtils.isNotBlank(excessCheck)) {
			rule.setExcessCheck(excessCheck);
		}
		String excessTrue = getString(EXCESS_TRUE, -1);
		if (StringUtils.isNotBlank(excessTrue)) {
			rule.setExcessTrue(excessTrue);
		}
		String excessFalse = getString(EXCESS_FALSE, -1);
		if (StringUtils.isNotBlank(excessFalse)) {
			rule.setExcessFalse(excessFalse);
		}
		rule.setExcessCheckMessage(getLocaleString(EXCESS_MESSAGE));
		// Only an exact Boolean true counts as enabled; null or any other value stores status "2".
		rule.setCustStatus(Boolean.TRUE.equals(getModel().getValue(ENABLE)) ? "1" : "2");
		rule.setCloseCheckCondition(getCondition(CLOSE_CHECK_CONDITION, -1));
		rule.setExcessTypeSelectCondition(getCondition(EXCESS_TYPE_CONDITION, -1));
		rule.setExcessCheckConditon(getCondition(EXCESS_CHECK_CONDITION, -1));
		// Fills the rule's own list, so the formulas it held before are dropped first.
		getFormulas(rule.getFormulas());
	}

	/** One formula a row, in row order; a new row gets a new id. */
	private void getFormulas(List<WriteBackFormula> formulas) {
		IDataModel model = getModel();
		formulas.clear();
		int count = model.getEntryRowCount(FORMULAS);
		for (int row = 0; row < count; row++) {
			WriteBackFormula formula = new WriteBackFormula();
			// A row without a saved id (null, not a number, or 0) is a new formula and gets a
			// generated global id; an id of 0 yields DB.genGlobalLongId(), while an id of 42 stays
			// 42.
			Object id = model.getValue(FORMULA_ID, row);
			long formulaId = id instanceof Number ? ((Number) id).longValue() : 0L;
			formula.setId(formulaId == 0L ? DB.genGlobalLongId() : formulaId);
			// Sequence follows row order, one-based: row 0 gets seq 1, row 2 gets seq 3.
			formula.setSeq(row + 1);
			String writeType = getString(WRITE_TYPE, row);
			if (StringUtils.isNotBlank(writeType)) {
				formula.setWriteType(writeType);
			}
			formula.setSourceCommitFieldKey(getString(COMMIT_FIELD, row));
			formula.setDisabled(Boolean.TRUE.equals(model.getValue(DISABLED, row)));
			formula.setCondition(getCondition(FORMULA_CONDITION, row));
			String expr = getString(FORMULA, row);
			// A blank expression leaves the formula null instead of parsing an empty JSON string.
			formula.setFormula(StringUtils.isBlank(expr) ? null : SerializationUtils.fromJsonString(expr, CRFormula.class));
			formulas.add(formula);
		}
	}

	private CRCondition getCondition(String key, int row) {
		String json = getString(key, row);
		return StringUtils.isBlank(json) ? null : SerializationUtils.fromJsonString(json, CRCondition.class);
	}

	private String getString(String key, int row) {
		// A negative row reads a header field; any other row reads a column of the formula entry
		// at that row.
		Object value = row < 0 ? getModel().getValue(key) : getModel().getValue(key, row);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	private LocaleString getLocaleString(String key) {
		Object value = getModel().getValue(key);
		if (value instanceof Map) {
			// A map value is rebuilt as a whole with LocaleString.fromMap.
			return LocaleString.fromMap((Map<String, ?>) value);
		}
		// Any other value becomes a LocaleString built from its text; null gives an empty
		// LocaleString, so the rule never receives null here.
		return value == null ? new LocaleString() : new LocaleString(value.toString());
	}
}
