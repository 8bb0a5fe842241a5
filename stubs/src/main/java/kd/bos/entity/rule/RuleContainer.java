// Stand-in for the platform's business-rule engine: runs the form's business rules on the rows of the events the form raises.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;

public class RuleContainer<T> {

	private boolean suspended;
	private final List<RaiseEventSource> pending = new ArrayList<>();
	/** The form's business rules by entity, read on the first event raised. */
	private Map<String, List<AbstractRule>> entityRules;

	/**
	 * Runs the rules of the event's entity (for a changed field, those that depend on it) on each
	 * row: the true actions where the precondition holds, else the false ones. While suspended,
	 * raised events wait for resume.
	 */
	public void raise(RaiseEventSource source, T context) {
		if (suspended) {
			pending.add(source);
			return;
		}
		if (!(context instanceof FormRuleExecuteContext)) {
			return;
		}
		IFormView view = ((FormRuleExecuteContext) context).getView();
		if (entityRules == null) {
			entityRules = FormMetadataCache.getAllEntityRules(view.getFormShowParameter().getFormId());
		}
		List<AbstractRule> rules = entityRules == null ? null : entityRules.get(source.getEntityType().getName());
		if (rules == null) {
			return;
		}
		IDataModel model = view.getModel();
		for (AbstractRule rule : rules) {
			if (rule.isEnabled() && rule instanceof BR && isRaised(rule, source)) {
				List<AbstractBRAction> trueActions = actions(((BR) rule).getTrueActions(), source);
				List<AbstractBRAction> falseActions = actions(((BR) rule).getFalseActions(), source);
				for (RowDataEntity row : source.getRowDataEntities()) {
					RowDataModel rowModel = new RowDataModel(source.getEntityType().getName(), model);
					rowModel.setRowContext(row.getDataEntity(), row.getRowIndex());
					boolean pass = StringUtils.isBlank(rule.getPreCondition())
							|| Boolean.TRUE.equals(AbstractBRAction.evaluate(rule.getPreCondition(), rowModel));
					for (AbstractBRAction action : pass ? trueActions : falseActions) {
						action.execute(model, rowModel);
					}
				}
			}
		}
	}

	/** The actions that the maps make and that run on the event. */
	private static List<AbstractBRAction> actions(List<Map<String, Object>> maps, RaiseEventSource source) {
		List<AbstractBRAction> actions = new ArrayList<>();
		for (Map<String, Object> map : maps) {
			AbstractBRAction action = AbstractBRAction.create(map);
			if (action != null && action.isRaisedOn(source.getRaiseEventType())) {
				actions.add(action);
			}
		}
		return actions;
	}

	/** A changed field raises the rules that depend on it; other events raise all. */
	private static boolean isRaised(AbstractRule rule, RaiseEventSource source) {
		if (source.getRaiseEventType() != RaiseEventType.FieldChanged) {
			return true;
		}
		if (rule.getDepFldKeys() == null) {
			return false;
		}
		for (String key : rule.getDepFldKeys().split(",")) {
			if (key.trim().equalsIgnoreCase(source.getChangedProperty().getName())) {
				return true;
			}
		}
		return false;
	}

	public void suspend() {
		suspended = true;
	}

	/** Raises the events that came in while suspended, in their order. */
	public void resume(T context) {
		suspended = false;
		List<RaiseEventSource> waiting = new ArrayList<>(pending);
		pending.clear();
		for (RaiseEventSource source : waiting) {
			raise(source, context);
		}
	}
}
