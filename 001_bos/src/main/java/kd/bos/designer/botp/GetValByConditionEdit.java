/*
 * Keeps each condition as its JSON in a row value beside its description, so the condition editor
 * gets back exactly what it returned and OK rebuilds the list from those strings. Editing a row
 * opens the condition editor modally with that row's JSON. closedCallBack writes the result into
 * the row that is current when the editor returns. The entity and tree parameters pass through
 * unchanged.
 */
package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.StringJoiner;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The editor of a field's values taken by condition (botp_getvalbycondition).
 * <p>
 * Its rows are the conditions (CRValByConditions JSON in "crvalbyconditions"), each a filter on the fields of the
 * source bill "entitynumber" and the formula of the value it gives (on the fields of "treenodes"), edited in the
 * condition editor (botp_condition) by a click on the row's description; OK returns them with their descriptions
 * joined.
 */
public class GetValByConditionEdit extends AbstractFormPlugin {
	public static final String FormId_ValByCondition = "botp_getvalbycondition";

	private static final String CONDITIONS = "conditions";
	private static final String CONDITION = "condition";
	private static final String CONDITION_DESC = "conditiondesc";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(CONDITION_DESC, "btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		CRValByConditions valByConditions = SerializationUtils.fromJsonString(
				(String) getView().getFormShowParameter().getCustomParam("crvalbyconditions"), CRValByConditions.class);
		// With no conditions passed, or JSON that parses to null, the grid starts empty.
		if (valByConditions == null) {
			return;
		}
		for (CRCondition condition : valByConditions.getConditions()) {
			int row = getModel().createNewEntryRow(CONDITIONS);
			getModel().setValue(CONDITION, SerializationUtils.toJsonString(condition), row);
			getModel().setValue(CONDITION_DESC, condition.getExprDesc(), row);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		// A click on a description edits the grid's current row; with no current row nothing
		// opens.
		if (CONDITION_DESC.equals(key)) {
			int row = getModel().getEntryCurrentRowIndex(CONDITIONS);
			if (row < 0) {
				return;
			}
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("botp_condition");
			// The row's JSON goes in as "formula" because the condition editor reads its
			// expression and filter from that key; the entity and the tree are handed on as this
			// form received them.
			parameter.setCustomParam("formula", getModel().getValue(CONDITION, row));
			parameter.setCustomParam("entitynumber", getView().getFormShowParameter().getCustomParam("entitynumber"));
			parameter.setCustomParam("treenodes", getView().getFormShowParameter().getCustomParam("treenodes"));
			parameter.setCloseCallBack(new CloseCallBack(this, CONDITION));
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			getView().showForm(parameter);
			return;
		}
		if ("btnok".equals(key)) {
			CRValByConditions valByConditions = new CRValByConditions();
			StringJoiner desc = new StringJoiner("; ");
			// Rows with blank JSON, such as a row added but never edited, are left out together
			// with their descriptions, so conditions and descriptions keep the same order. Two
			// rows described "a > 1" and "b = 2" give the description "a > 1; b = 2".
			for (int row = 0; row < getModel().getEntryRowCount(CONDITIONS); row++) {
				String json = (String) getModel().getValue(CONDITION, row);
				if (StringUtils.isNotBlank(json)) {
					valByConditions.getConditions().add(SerializationUtils.fromJsonString(json, CRCondition.class));
					desc.add((String) getModel().getValue(CONDITION_DESC, row));
				}
			}
			valByConditions.setDescription(desc.toString());
			getView().returnDataToParent(SerializationUtils.toJsonString(valByConditions));
		}
		getView().close();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		if (CONDITION.equals(e.getActionId()) && e.getReturnData() != null) {
			// Writes into the row current at return, replacing both the JSON and its description;
			// the description is read back from exprDesc of the returned JSON.
			int row = getModel().getEntryCurrentRowIndex(CONDITIONS);
			getModel().setValue(CONDITION, e.getReturnData(), row);
			getModel().setValue(CONDITION_DESC, SerializationUtils.fromJsonString((String) e.getReturnData(), CRCondition.class).getExprDesc(), row);
		}
	}
}
