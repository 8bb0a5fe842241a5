/*
 * Narrows drawable source rows to the organizations linked to the target bill's main organization.
 * The constructor finds the field mapping whose target key matches the target main-org field.
 * buildFilter reads the target's org id and returns null when there is no main-org property, the
 * org id is 0, or no mapping matched. Otherwise the mapping's convert type decides the filter: a
 * plain source-field filter, a relation-org lookup driven by a GetRelationOrg formula, or the OR
 * of such lookups across conditional value handlers.
 */
package kd.bos.service.botp.convert.actions;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.track.getvaluemode.GetFormulaValue;
import kd.bos.service.botp.convert.getvaluemode.GetValueByCondition;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.mapping.IMappingField;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

class BuildDrawMainOrgFilter extends BuildDrawFilter {
	private FieldMapItem orgFieldMapItem;
	private MainOrgProp targetMainOrgProp;
	
	public BuildDrawMainOrgFilter(BuildDrawFilterContext buildDrawFilterContext) {
		super(buildDrawFilterContext);
		for (FieldMapItem item : buildDrawFilterContext.getRuleContext().getRule().getFieldMapPolicy().getFieldMaps()) {
			if (StringUtils.isNotBlank(buildDrawFilterContext.getTargetMainType().getMainOrg())
					&& StringUtils.equalsIgnoreCase(buildDrawFilterContext.getTargetMainType().getMainOrg(),
							item.getTargetFieldKey())) {
				// The loop has no break, so if several mappings match the main-org key
				// case-insensitively, the last one wins.
				this.orgFieldMapItem = item;
			}
		}
		this.targetMainOrgProp = buildDrawFilterContext.getTargetMainType().getMainOrgProperty();
	}

	@Override
	public QFilter buildFilter() {
		QFilter orgFilter = null;
		if (this.targetMainOrgProp == null) {
			return orgFilter;
		}
		DynamicObject targetOrgObj = (DynamicObject) IFieldFilterBuilder.getTargetFieldValue(this.getBuildDrawFilterContext().getTargetExtDataSet(),
				targetMainOrgProp);
		// An empty org value is treated as id 0, which the next check turns into "no filter".
		Long targetOrgId = targetOrgObj == null ? Long.valueOf(0) : (Long) targetOrgObj.getPkValue();
		if (0 == targetOrgId) {
			return orgFilter;
		}
		if (this.orgFieldMapItem == null) {
			return orgFilter;
		}
		IMappingField mappingOrgField = IMappingField.create(this.getBuildDrawFilterContext().getRuleContext(),
				this.orgFieldMapItem);
		switch (this.orgFieldMapItem.getFieldConvertType()) {
		case SourceField:
			// Mappings already flagged as draw filters are skipped here and produce no org filter
			// from this builder.
			if (!this.orgFieldMapItem.isDrawFilter()) {
				orgFilter = IFieldFilterBuilder.buildQFilter(this.getBuildDrawFilterContext(), this.orgFieldMapItem);
			}
			break;
		case Formula:
			// Only formula value modes are handled; any other value mode leaves the filter null.
			if (mappingOrgField.getUnionMode().getValueMode() instanceof GetFormulaValue) {
				GetFormulaValue formula = (GetFormulaValue) mappingOrgField.getUnionMode().getValueMode();
				orgFilter = getOrgByFormula(formula, targetOrgId);
			}
			break;
		case ByCondition:
			if (mappingOrgField.getUnionMode().getValueMode() instanceof GetValueByCondition) {
				GetValueByCondition conditions = (GetValueByCondition) mappingOrgField.getUnionMode().getValueMode();
				orgFilter = getOrgByCondition(conditions, targetOrgId);
			}
			break;
		default:
			break;
		}
		return orgFilter;
	}

	private QFilter getOrgByFormula(GetFormulaValue getValueModel, Long targetOrgId) {
		QFilter qFilter = null;
		if (getValueModel.getFuncs().contains("GetRelationOrg")) {
			// The parsed params are: org property name, direction, source view type and target
			// view type.
			String[] params = parseFuncParams(getValueModel.getFormula());
			if (params == null || params.length < 4) {
				return qFilter;
			}
			// Only the first source field variable is considered
			for (IVariableMode variable : getValueModel.getVars()) {
				if (variable instanceof SourceFieldVariable) {
					// If the first source-field variable is not an org property, the break below
					// still ends the loop and no filter is built.
					if (((SourceFieldVariable) variable).getSourceField() instanceof OrgProp) {
						OrgProp srcOrgProp = (OrgProp) ((SourceFieldVariable) variable).getSourceField();
						String direction = params[1];
						boolean isEntrust = StringUtils.equalsIgnoreCase(direction, "0"); // 正向
						String formViewType = params[2]; // 源组织形态标识
						String toViewType = params[3]; // 目标组织形态标识
						List<Long> relationOrgs = null; 
						if (isEntrust) { // 委托组织：目标组织委托给哪些源组织
							relationOrgs = OrgUnitServiceHelper.getFromOrgs(toViewType, targetOrgId, formViewType);
						}
						else{ // 授权组织：目标组织授权给哪些源组织
							relationOrgs = OrgUnitServiceHelper.getAllToOrg(formViewType, toViewType, targetOrgId);
						}
						// With no related orgs, the filter falls back to the target org id itself.
						// For example, relations [5] give "= 5", and relations [5, 7] give "in (5,
						// 7)".
						if (relationOrgs.isEmpty()) {
							qFilter = new QFilter(IFieldFilterBuilder.buildSrcFieldFullName(srcOrgProp), "=", targetOrgId);
						}
						else if(relationOrgs.size() == 1){
							qFilter = new QFilter(IFieldFilterBuilder.buildSrcFieldFullName(srcOrgProp), "=", relationOrgs.get(0));
						}
						else {
							qFilter = new QFilter(IFieldFilterBuilder.buildSrcFieldFullName(srcOrgProp), "in", relationOrgs.toArray(new Long[0]));
						}
					}
					break;
				}
			}
		}
		return qFilter;
	}

	private QFilter getOrgByCondition(GetValueByCondition getValueModel, Long targetOrgId) {
		QFilter qFilter = null;
		// Each handler whose value side is a formula adds its org filter with OR. For example,
		// filters org = 1 and org in (2, 3) combine to (org = 1) or (org in (2, 3)). Non-formula
		// handlers are ignored, and the result is null if none yields a filter.
		for (Tuple<IGetValueMode, IGetValueMode> item : getValueModel.getValueHandlers()) {
			if (item.item2 instanceof GetFormulaValue) {
				QFilter itemFilter = getOrgByFormula((GetFormulaValue) item.item2, targetOrgId);
				if (itemFilter != null) {
					if (qFilter == null) {
						qFilter = itemFilter;
					}
					else {
						qFilter = qFilter.or(itemFilter);
					}
				}
			}
		}
		return qFilter;
	}

	/**
	 * Takes the text between the first '(' and the next ')' and splits it on commas. Fewer than
	 * four parts returns null, and parts beyond the fourth are dropped.
	 */
	private String[] parseFuncParams(String formula) {
		int begin = formula.indexOf('(');
		if (begin < 0) {
			return null;
		}
		String paramStr = formula.substring(begin + 1);
		int end = paramStr.indexOf(')');
		paramStr = paramStr.substring(0, end);
		String[] params = paramStr.split(",");
		if (params.length < 4) {
			return null;
		}
		// The first param is only trimmed, while the other three also lose their single quotes.
		// For example, "GetRelationOrg(org, '0', 'a', 'b')" gives [org, 0, a, b].
		String orgPropName = params[0].trim();
		String direction = params[1].trim();
		direction = direction.replaceAll("'", "");
		String formViewType = params[2].trim();
		formViewType = formViewType.replaceAll("'", "");
		String toViewType = params[3].trim();
		toViewType = toViewType.replaceAll("'", "");
		return new String[] {orgPropName, direction, formViewType, toViewType};
	}
}
