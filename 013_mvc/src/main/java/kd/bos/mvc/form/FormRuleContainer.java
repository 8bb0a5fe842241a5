/*
 * Turns data-model events into RaiseEventSource objects and hands each one, with the caller's
 * execute context, to the inherited raise. Each method fixes its own event type, and only the
 * field-change path builds its row list, from the change data.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;

/**
 * 表单的业务规则容器：把数据模型的事件（值改变、新增行、初始化）转为业务规则的触发
 */
public class FormRuleContainer extends RuleContainer<FormRuleExecuteContext> {

	private final IFormView view;

	public FormRuleContainer(IFormView view) {
		this.view = view;
	}

	public void raiseDataChanged(IDataEntityProperty property, List<ChangeData> changeDatas,
			FormRuleExecuteContext context) {
		// Each change keeps its row index and data entity, in the given order; an empty change
		// list still raises the event, with no rows.
		List<RowDataEntity> rows = new ArrayList<>(changeDatas.size());
		for (ChangeData changeData : changeDatas) {
			rows.add(new RowDataEntity(changeData.getRowIndex(), changeData.getDataEntity()));
		}
		// The property's parent type is passed as the rows' entity type, with the property itself
		// as the changed field.
		raise(new RaiseEventSource(RaiseEventType.FieldChanged, rows, property.getParent(), property), context);
	}

	public void raiseItemAdded(IDataEntityType entityType, List<RowDataEntity> rows, FormRuleExecuteContext context) {
		raise(new RaiseEventSource(RaiseEventType.ItemAdded, rows, entityType), context);
	}

	public void raiseInitialized(IDataEntityType entityType, List<RowDataEntity> rows, FormRuleExecuteContext context) {
		raise(new RaiseEventSource(RaiseEventType.Initialized, rows, entityType), context);
	}
}
