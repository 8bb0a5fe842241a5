/*
 * Filters the source rows gathered for a conversion rule by the rule's compiled data filter
 * condition, adding every row to the detail report and an error entry for each rejected row. Rows
 * that pass go to plugins through the after-get-source-data event. The row list on the shared link
 * entity map is then refilled from the event's rows, so later actions see only that set. With no
 * rows at the start, or none passing, later actions are skipped and a break message is reported.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertReportManager;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.CRConditionCompiler;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.report.IBuildDetailReport;

/**
 * @Title: RunDataConditionAction
 */
public class RunDataConditionAction extends AbstractConvertAction {

	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
	/**
	 * Cached on first read; null means the custom parameter has not been read yet.
	 */
	private Boolean outFormula = null;

	/**
	 * 是否输出表达式
	 * @return
	 */
	private boolean isOutFormula() {
		if (outFormula == null) {
			String paramValue = this.getContext().getInputArgs().getCustomParams().get("botp_outformula");
			if (paramValue == null) {
				outFormula = false;
			} else {
				// Boolean.valueOf gives true only for "true", ignoring case, so any other value
				// such as "yes" turns formula output off.
				outFormula = Boolean.valueOf(paramValue);
			}
		}
		return outFormula;
	}

	/**
	 * 构造转换行动子项
	 * 
	 * @param context
	 * @param resultManager
	 */
	public RunDataConditionAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	/**
	 * 执行具体转换行动
	 */
	@Override
	protected void doAction() {

		super.doAction();

		// 数据筛选条件及报告信息
		ConvertReportManager reportManager = this.resultManager.getReporter();
		LinkEntityMap linkEntityMap = this.ruleContext.getRuleCompiler().getLinkEntityMap();
		CRConditionCompiler rowCondCompiler = this.ruleContext.getRuleCompiler().getDataFilterCompiler();

		// 取当前关联数据
		Map<String, DynamicProperty> fldProperties = linkEntityMap.getSrcFldPropertys();
		EntityType linkEntity = this.context.getSourceMainType().getAllEntities().get(linkEntityMap.getSourceLinkEntityKey());
		IBuildDetailReport reportBuilder = this.ruleContext.getSrcRowReportBuilder(linkEntity);

		// 没有取到关联实体数据
		if (linkEntityMap.getSourceRows().isEmpty()) {

			// 中止后续所有转换
			this.setSkipNextAction(true);

			// 没有获取到源单行数据
			String failMessage = null;
			// Only a must-input entry is named in the message, since an empty result may come from
			// that entry having no records.
			if (linkEntity instanceof EntryType && ((EntryType) linkEntity).isMustIuput()) {

				// 没有数据 可能是%s没有记录
				failMessage = String.format(ResManager.loadKDString("根据传入的源单内码，没有取到源单数据，可能是%s没有记录", "RunDataConditionAction_0", BOS_MSERVICE_OPERATION),
						linkEntity.getDisplayName().toString());
			} else {

				// 没有取到源单数据
				failMessage = ResManager.loadKDString("根据传入的源单内码，没有取到源单数据", "RunDataConditionAction_1", BOS_MSERVICE_OPERATION);
			}

			// 加入报告
			this.resultManager.getReporter().addBreakMessage(this.ruleContext.getRule(), failMessage);

			// Returns before the event is fired, so plugins are not called when no source rows
			// were fetched.
			return;
		}

		// Holds only rows that pass the condition; rejected rows are kept out of it.
		List<DynamicObject> sourceRows = new ArrayList<>();
		for (DynamicObject sourceRow : linkEntityMap.getSourceRows()) {

			// 添加关联行数据
			reportBuilder.addLinkRow(reportManager, fldProperties, sourceRow);

			// 满足条件筛选加入结果集，不满足加入错误结果集
			if (rowCondCompiler.executeCondition(fldProperties, sourceRow)) {

				sourceRows.add(sourceRow);
			} else {

				// 不符合数据筛选条件
				String failMessage = rowCondCompiler.buildFailMessage(fldProperties, sourceRow, isOutFormula());

				// 加入报告
				reportBuilder.addErrorReport(reportManager, fldProperties, sourceRow, failMessage);
			}
		}

		// 发布事件
		AfterGetSourceDataEventArgs eventArgs = new AfterGetSourceDataEventArgs(sourceRows, fldProperties);
		this.ruleContext.getPlugInProxy().fireAfterGetSourceData(eventArgs);

		// The skip and break message still leave the reset below to run.
		if (sourceRows.isEmpty()) {

			// 中止后续所有转换
			this.setSkipNextAction(true);

			String failMessage = null;

			// 不符合转换规则的数据筛选条件
			failMessage = ResManager.loadKDString("不符合转换规则的数据筛选条件", "RunDataConditionAction_5", BOS_MSERVICE_OPERATION);

			// 加入报告
			this.resultManager.getReporter().addBreakMessage(this.ruleContext.getRule(), failMessage);
		}
		// 重置数据实体
		linkEntityMap.getSourceRows().clear();
		// Clear then addAll keeps the same list object on the map and fills it with the rows read
		// back from eventArgs rather than from sourceRows.
		linkEntityMap.getSourceRows().addAll(eventArgs.getSourceRows());
	}
}
