/*
 * Edits one expression in a dialog and hands it back as JSON to the form that opened it. Every
 * read of the passed JSON goes through getFormula, which parses the "formula" parameter afresh, so
 * OK returns the caller's map with only the expression, the filter and the description replaced
 * and every other key kept. The formula designer opens modally, and its result comes back through
 * closedCallBack into the expression field. Each step that uses the filter grid first checks that
 * the form has one.
 */
package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.formula.platform.api.VarInfo;
import kd.bos.formula.platform.builder.DesignerFormUtils;
import kd.bos.formula.platform.builder.FormulaDesignerParameter;
import kd.bos.formula.platform.builder.FormulaDesignerResult;
import kd.bos.formula.platform.builder.FormulaPlatDesignPlugin;
import kd.bos.formula.platform.builder.TableModelVar;
import kd.bos.formula.platform.builder.TableVarInfo;
import kd.bos.kscript.ParserException;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

/**
 * The formula and condition editors of the rule designers (botp_formula, botp_condition): the expression of the
 * formula (CRFormula) or condition (CRCondition) that the caller passes as JSON in "formula", on the fields it offers
 * ("treenodes"), typed or made in the formula designer (bos_formulaplatdesign), where those fields are the variables;
 * a condition has a filter on the fields of the entity "entitynumber" too (only the header's where "onlyheadfield" is
 * "true"). OK returns that JSON with the expression, its description (the fields named by their captions) and the
 * filter.
 */
public class FormulaEdit extends AbstractFormPlugin {

	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String EXPRESSION = "expression";
	private static final String FILTERGRID = "filtergrid";
	/**
	 * Key of the filter in the map that is passed in and returned.
	 */
	private static final String FILTERCONDITION = "filterCondition";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnedit", "btnok", "btncancel");
	}

	/**
	 * Loads the expression once, when the form's data is created; JSON that parses to null gives
	 * an empty map and so an empty field.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue(EXPRESSION, getFormula().get(EXPRESSION));
	}

	@Override
	public void afterBindData(EventObject e) {
		// Without a filter grid on this form there is nothing to set up.
		FilterGrid filterGrid = getView().getControl(FILTERGRID);
		if (filterGrid == null) {
			return;
		}
		MainEntityType mainType = getMainType();
		FilterFieldBuildOption option = new FilterFieldBuildOption();
		// Putting only the header's name in the selected entities limits the filter columns to the
		// fields of the header.
		if ("true".equals(getView().getFormShowParameter().getCustomParam("onlyheadfield"))) {
			option.getSelectedEntity().add(mainType.getName());
		}
		filterGrid.setEntityNumber(mainType.getName());
		filterGrid.setFilterColumns(FormTreeBuilder.buildFilterColumns(mainType, option));
		// getFormula parses into a plain Map, so a stored filter arrives as nested maps; writing
		// it back to JSON and reading it as FilterCondition turns it into the type the grid takes.
		// With no stored filter, the grid starts with an empty condition.
		Object filter = getFormula().get(FILTERCONDITION);
		filterGrid.SetValue(filter == null ? new FilterCondition()
				: SerializationUtils.fromJsonString(SerializationUtils.toJsonString(filter), FilterCondition.class));
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The expression is read before branching because both the designer and OK work on what is
		// in the field now, including text typed by hand.
		String key = ((Control) evt.getSource()).getKey();
		String expression = (String) getModel().getValue(EXPRESSION);
		// The designer opens modally with the current text; the return keeps this dialog open, and
		// closedCallBack receives the result under the action id EXPRESSION.
		if ("btnedit".equals(key)) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(FormulaPlatDesignPlugin.FormId_FormulaPlatDesign);
			parameter.setCustomParam(FormulaPlatDesignPlugin.CustParam_FormulaDesignerParameter,
					SerializationUtils.toJsonString(getDesignerParameter(expression)));
			parameter.setCloseCallBack(new CloseCallBack(this, EXPRESSION));
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			getView().showForm(parameter);
			return;
		}
		if ("btnok".equals(key)) {
			Map<String, Object> formula = getFormula();
			// The variables the designer is given (the leaves of "treenodes") are wrapped as table
			// variables, so the reverse transform can turn field keys into their captions.
			FormulaDesignerParameter parameter = getDesignerParameter(expression);
			TableModelVar fields = new TableModelVar();
			for (VarInfo field : parameter.getVarInfos()) {
				fields.addVar(new TableVarInfo(field));
			}
			String desc;
			try {
				desc = DesignerFormUtils.reverseTransform(expression, parameter, fields, null);
			} catch (ParserException e) {
				getView().showErrorNotification(String.format(ResManager.loadKDString("公式有误：%s", "FormulaEdit_0",
						BOS_DESIGNER_PLUGIN), e.getMessage()));
				return;
			}
			formula.put(EXPRESSION, expression);
			FilterGrid filterGrid = getView().getControl(FILTERGRID);
			if (filterGrid != null) {
				// The second entry of the filter script is the filter's part of the description.
				// When both parts exist they are joined, so filter "A = 1" and formula text "B >
				// 0" give "(A = 1) and (B > 0)". A blank formula text yields the filter text
				// alone, and a blank filter text keeps the formula text.
				FilterCondition filter = filterGrid.getFilterGridState().getFilterCondition();
				formula.put(FILTERCONDITION, filter);
				String filterDesc = new FilterBuilder(getMainType(), filter).buildFilterScript()[1];
				if (StringUtils.isNotBlank(filterDesc)) {
					desc = StringUtils.isBlank(desc) ? filterDesc : "(" + filterDesc + ") and (" + desc + ")";
				}
			}
			formula.put("exprDesc", desc);
			getView().returnDataToParent(SerializationUtils.toJsonString(formula));
		}
		// Cancel, and OK after returning its data, both end here; only the designer button and a
		// parse error skip the close.
		getView().close();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		// Only the designer's callback is handled, and a null return leaves the field as it is.
		if (EXPRESSION.equals(e.getActionId()) && e.getReturnData() != null) {
			FormulaDesignerResult result = SerializationUtils.fromJsonString((String) e.getReturnData(), FormulaDesignerResult.class);
			getModel().setValue(EXPRESSION, result.getFormulaStr());
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getFormula() {
		// Parsed anew on every call, so a change to the returned map never alters the parameter;
		// JSON that parses to null yields an empty map, which OK then fills.
		Map<String, Object> formula = SerializationUtils.fromJsonString((String) getView().getFormShowParameter().getCustomParam("formula"),
				Map.class);
		return formula == null ? new HashMap<>() : formula;
	}

	private MainEntityType getMainType() {
		// The entity whose fields the filter offers and whose filter script describes it, as given
		// by the caller in "entitynumber".
		return EntityMetadataCache.getDataEntityType((String) getView().getFormShowParameter().getCustomParam("entitynumber"));
	}

	/** The formula as the formula designer takes it, with the fields of the tree as its variables. */
	private FormulaDesignerParameter getDesignerParameter(String expression) {
		FormulaDesignerParameter parameter = new FormulaDesignerParameter();
		parameter.setFormulaStr(expression);
		// The tree is parsed from "treenodes" on each call, so the designer and OK get the same
		// variables.
		addFields(parameter.getVarInfos(), SerializationUtils.fromJsonString((String) getView().getFormShowParameter().getCustomParam("treenodes"),
				TreeNode.class));
		return parameter;
	}

	/** The leaves of the tree: a variable named by the field's key, whose alias is its caption. */
	private static void addFields(List<VarInfo> fields, TreeNode node) {
		// A missing tree adds no variables.
		if (node == null) {
			return;
		}
		// A node whose child list is null or empty counts as a leaf. In a tree from
		// EntityParseHelper.buildBillTreeNodes those leaves are the fields, along with any entity
		// whose fields were all left out.
		if (node.getChildren() == null || node.getChildren().isEmpty()) {
			fields.add(new VarInfo(node.getId(), node.getText(), "", "", "global", ""));
			return;
		}
		for (TreeNode child : node.getChildren()) {
			addFields(fields, child);
		}
	}
}
