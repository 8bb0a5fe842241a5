package kd.bos.service.botp.convert.getvaluemode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.service.botp.track.getvaluemode.FieldVariable;

/**
 * The value of one field of the source row, such as "qty", "customer.number" or "entry.id".
 */
public class GetSourceFieldValue implements IGetValueMode {

	private FieldVariable var;
	private List<IVariableMode> vars = new ArrayList<>(1);

	public GetSourceFieldValue(SingleRuleContext ruleContext, String fieldKey) {
		this.var = SourceFieldVariable.create(ruleContext.getContext().getSourceMainType(), fieldKey);
		this.vars.add(this.var);
	}

	/**
	 * The path of the field in a query of the source bill; the key as given when the field is
	 * unknown.
	 */
	public String getFullPropName() {
		return var instanceof SourceFieldVariable ? ((SourceFieldVariable) var).getFullPropName() : var.getVar();
	}

	@Override
	public List<IVariableMode> getVars() {
		return vars;
	}

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
		DynamicProperty property = fldProperties.get(var.getVar());
		if (property == null || sourceRow == null) {
			return null;
		}
		return property.getValueFast(sourceRow);
	}

	@Override
	public Object getValue(Map<String, String> fldAlias, Row row) {
		String alias = fldAlias.get(var.getVar());
		return alias == null ? null : row.get(alias);
	}

	@Override
	public String toString() {
		return var.getVar();
	}
}
