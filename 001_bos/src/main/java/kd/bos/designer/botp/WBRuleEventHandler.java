/*
 * Holds the write-back editor's event logic for a form plugin that owns the view. The plugin must
 * call initialize for the listeners to be registered, and must forward its item clicks, clicks,
 * closed callbacks and property changes here, since every dialog's CloseCallBack targets the
 * plugin. A click on a description opens the matching editor with the stored JSON, an entity
 * number and that entity's field tree. The callback's action id is the key of the value field, and
 * closedCallBack uses it to decide where the returned JSON and description go. Header conditions
 * are single values, while formula values belong to the current row of the formula grid.
 */
package kd.bos.designer.botp;

import static kd.bos.designer.botp.WBRuleSetHelper.*;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The events of the write-back rule editor: the conditions, formulas and source fields are picked
 * in their own dialogs (botp_condition, botp_formula, botp_selectfield) and written back with
 * their descriptions; the formula grid gets and loses rows from its toolbar.
 */
public class WBRuleEventHandler {
	/**
	 * Toolbar of the formula grid and its two items; itemClick compares the items ignoring case.
	 */
	static final String BAR_FORMULA = "bar_formula";
	static final String BTN_NEW_FORMULA = "btnnewformula";
	static final String BTN_DEL_FORMULA = "btndelformula";

	private final IFormView view;
	private final AbstractFormPlugin plugin;

	public WBRuleEventHandler(IFormView view, AbstractFormPlugin plugin) {
		this.view = view;
		this.plugin = plugin;
	}

	private IDataModel getModel() {
		return view.getModel();
	}

	public void initialize() {
		// Only the descriptions and the commit field's name take clicks; the values they describe
		// are set by the dialogs.
		plugin.addClickListeners(CLOSE_CHECK_CONDITION + DESC, EXCESS_TYPE_CONDITION + DESC, EXCESS_CHECK_CONDITION + DESC,
				FORMULA + DESC, FORMULA_CONDITION + DESC, COMMIT_FIELD_NAME);
		plugin.addItemClickListeners(BAR_FORMULA);
	}

	public void itemClick(ItemClickEvent evt) {
		// A delete with no row selected does nothing; otherwise all selected rows are deleted in
		// one call.
		if (BTN_NEW_FORMULA.equalsIgnoreCase(evt.getItemKey())) {
			getModel().createNewEntryRow(FORMULAS);
		} else if (BTN_DEL_FORMULA.equalsIgnoreCase(evt.getItemKey())) {
			EntryGrid grid = view.getControl(FORMULAS);
			int[] rows = grid.getEntryState().getSelectedRows();
			if (rows != null && rows.length > 0) {
				getModel().deleteEntryRows(FORMULAS, rows);
			}
		}
	}

	/** The conditions of the close and excess checks are on the source bill; a formula and its condition on the target bill. */
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ((CLOSE_CHECK_CONDITION + DESC).equals(key) || (EXCESS_TYPE_CONDITION + DESC).equals(key)
				|| (EXCESS_CHECK_CONDITION + DESC).equals(key)) {
			// Stripping the suffix gives the value field. For key CLOSE_CHECK_CONDITION + DESC the
			// condition key is CLOSE_CHECK_CONDITION, which is both the field read here and the
			// callback's action id.
			String conditionKey = key.substring(0, key.length() - DESC.length());
			showEditor("botp_condition", (String) getModel().getValue(conditionKey), (String) getModel().getValue(SOURCE_ENTITY), conditionKey);
		} else if ((FORMULA_CONDITION + DESC).equals(key) || (FORMULA + DESC).equals(key)) {
			String valueKey = key.substring(0, key.length() - DESC.length());
			// The formula and its condition live in the formula grid, so the value comes from its
			// current row, and the editor works on the target bill's fields.
			int row = getModel().getEntryCurrentRowIndex(FORMULAS);
			showEditor(FORMULA.equals(valueKey) ? "botp_formula" : "botp_condition", (String) getModel().getValue(valueKey, row),
					(String) getModel().getValue(TARGET_ENTITY), valueKey);
		} else if (COMMIT_FIELD_NAME.equals(key)) {
			MainEntityType sourceType = getMainType((String) getModel().getValue(SOURCE_ENTITY));
			if (sourceType == null) {
				return;
			}
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(SelectFieldList.FormId_SelectField);
			// The commit field is picked from the source bill's field tree; closedCallBack treats
			// the picker's result as that field's key.
			TreeNode nodes = EntityParseHelper.buildBillTreeNodes(new BillTreeBuildParameter(sourceType));
			parameter.setCustomParam(SelectFieldList.CustParamKey_TreeNodes, SerializationUtils.toJsonString(nodes));
			parameter.setCloseCallBack(new CloseCallBack(plugin, COMMIT_FIELD));
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			view.showForm(parameter);
		}
	}

	private void showEditor(String formId, String json, String entityNumber, String callBackKey) {
		MainEntityType mainType = getMainType(entityNumber);
		// Without an entity no editor opens, since the field tree and the filter need it.
		if (mainType == null) {
			return;
		}
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		// These three parameters are the ones the formula and condition editors read: the stored
		// JSON as "formula", the entity for the filter, and the field tree whose leaves become
		// variables.
		parameter.setCustomParam("formula", json);
		parameter.setCustomParam("entitynumber", entityNumber);
		TreeNode nodes = EntityParseHelper.buildBillTreeNodes(new BillTreeBuildParameter(mainType));
		parameter.setCustomParam("treenodes", SerializationUtils.toJsonString(nodes));
		parameter.setCloseCallBack(new CloseCallBack(plugin, callBackKey));
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		view.showForm(parameter);
	}

	private MainEntityType getMainType(String entityNumber) {
		// A blank entity number gives null without a metadata lookup; callers treat null as
		// nothing to open or caption.
		return StringUtils.isBlank(entityNumber) ? null : EntityMetadataCache.getDataEntityType(entityNumber);
	}

	/** Writes what a dialog returned: the JSON (or field key) and its description. */
	public void closedCallBack(ClosedCallBackEvent e) {
		Object data = e.getReturnData();
		// A dialog closed without a non-blank string result changes nothing.
		if (!(data instanceof String) || StringUtils.isBlank(data)) {
			return;
		}
		String key = e.getActionId();
		String value = (String) data;
		// The current formula row is read for every action but used only for the commit field, the
		// formula and the formula condition; the three header conditions are written without a
		// row.
		int row = getModel().getEntryCurrentRowIndex(FORMULAS);
		if (COMMIT_FIELD.equals(key)) {
			MainEntityType sourceType = getMainType((String) getModel().getValue(SOURCE_ENTITY));
			getModel().setValue(COMMIT_FIELD, value, row);
			// The caption is "Entity.Field" of the source bill, so key "qty" of an entry captioned
			// "Items" shows as "Items.Qty". With no source entity, or no such field, the key
			// itself is shown.
			getModel().setValue(COMMIT_FIELD_NAME, sourceType == null ? value : EntityParseHelper.buildPropFullCaption(sourceType, value), row);
		} else if (FORMULA.equals(key)) {
			getModel().setValue(FORMULA, value, row);
			// The description comes from exprDesc of the returned JSON, which the editor filled on
			// OK.
			getModel().setValue(FORMULA + DESC, SerializationUtils.fromJsonString(value, CRFormula.class).getExprDesc(), row);
		} else if (FORMULA_CONDITION.equals(key)) {
			getModel().setValue(FORMULA_CONDITION, value, row);
			getModel().setValue(FORMULA_CONDITION + DESC, SerializationUtils.fromJsonString(value, CRCondition.class).getExprDesc(), row);
		} else if (CLOSE_CHECK_CONDITION.equals(key) || EXCESS_TYPE_CONDITION.equals(key) || EXCESS_CHECK_CONDITION.equals(key)) {
			getModel().setValue(key, value);
			getModel().setValue(key + DESC, SerializationUtils.fromJsonString(value, CRCondition.class).getExprDesc());
		}
	}

	/** A description cleared by hand clears what it describes. */
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		// Only a description set to blank acts here; changes to any other field, or to a
		// description that is not blank, return. Only the first change of the set is looked at.
		if (!key.endsWith(DESC) || StringUtils.isNotBlank(e.getChangeSet()[0].getNewValue())) {
			return;
		}
		String valueKey = key.substring(0, key.length() - DESC.length());
		// A field ending in the suffix whose stripped key is not a model property is left alone.
		if (getModel().getProperty(valueKey) != null) {
			int row = e.getChangeSet()[0].getRowIndex();
			// Formula values are cleared in the row the change came from, so clearing the formula
			// description in row 2 clears the formula of row 2; header conditions have no row.
			if (FORMULA.equals(valueKey) || FORMULA_CONDITION.equals(valueKey)) {
				getModel().setValue(valueKey, null, row);
			} else {
				getModel().setValue(valueKey, null);
			}
		}
	}
}
