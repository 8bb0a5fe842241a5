// Stand-in for the platform's base of business-rule actions: one action of a rule, made from the map its design built, run on a row of the form's data model.
package kd.bos.entity.rule;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractBRAction {

	private static final Log log = LogFactory.getLog(AbstractBRAction.class);

	private Map<String, Object> action;

	/** The action of the class the map names; null for a class there is none of. */
	public static AbstractBRAction create(Map<String, Object> action) {
		try {
			AbstractBRAction brAction = (AbstractBRAction) Class.forName((String) action.get("class")).newInstance();
			brAction.action = action;
			return brAction;
		} catch (ReflectiveOperationException | ClassCastException e) {
			log.warn("business rule action not run: " + action.get("class"), e);
			return null;
		}
	}

	protected Object get(String key) {
		return action.get(key);
	}

	/** A ret of 0 runs the action with its rule; any other, only on the events it holds. */
	public boolean isRaisedOn(RaiseEventType eventType) {
		Object ret = action.get("ret");
		int events = ret instanceof Number ? ((Number) ret).intValue() : 0;
		return events == 0 || (events & eventType.getValue()) != 0;
	}

	/** The value of the formula on the row that the row model holds. */
	static Object evaluate(String formula, RowDataModel row) {
		return CalcExprParser.getExpressionValue(new BOSExpression(formula), new BOSExpressionContext(row), null);
	}

	/** Runs the action on the row that the row model holds. */
	public abstract void execute(IDataModel model, RowDataModel row);

	/**
	 * Sets the field on the row, or on the row above it that holds the field, through the model so
	 * that the form hears of the change; with onlyEmpty a field that holds a value keeps it.
	 */
	protected void setValue(IDataModel model, RowDataModel row, String fieldKey, Object value, boolean onlyEmpty) {
		DynamicProperty prop = RowDataModel.findProperty(row.getMainEntityType(), fieldKey);
		DynamicObject target = row.findRow(prop);
		if (target == null) {
			return;
		}
		Object current = prop.getValue(target);
		if (onlyEmpty && !(prop instanceof IValidatorHanlder ? ((IValidatorHanlder) prop).getValueComparator()
				.isEmpty(current) : ObjectUtils.isEmpty(current))) {
			return;
		}
		model.setValue(prop, target, value);
	}
}
