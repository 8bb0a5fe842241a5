/*
 * Contract for convert plugins: the four getters expose the context that setContext stores, and
 * each event hook is a default no-op, so an implementation overrides only the stages it needs.
 * ConvertPlugInProxy calls setContext on every plugin and then fires these hooks across its list.
 * The option accessors have defaults that keep no state.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

/**
 * 转化插件事件接口
 *
 */
public interface IConvertPlugIn {
	
	/**
	 * The four getters and setContext have no default, so every implementation must supply them;
	 * AbstractConvertPlugIn does so by storing the setContext arguments.
	 */
	public ConvertOpType getOpType();
	
	public BillEntityType getSrcMainType();
	
	public BillEntityType getTgtMainType();
	
	public ConvertRuleElement getRule();
	
	/**
	 * The default builds a new option on every call, so an implementation must override both
	 * accessors for an option passed to setOption to be kept.
	 */
	public default OperateOption getOption() {
		return OperateOption.create();
	}
	
	/**
	 * The default discards its argument; AbstractConvertPlugIn overrides it to store the option.
	 */
	public default void setOption(OperateOption option) {
		
	}

	/**
	 * 设置上下文
	 * @param opType
	 * @param srcMainType
	 * @param tgtMainType
	 * @param rule
	 */
	public void setContext(ConvertOpType opType, BillEntityType srcMainType, BillEntityType tgtMainType,
			ConvertRuleElement rule);

	/**
	 * 准备上下文信息后触发
	 * @param e
	 */
	public default void initVariable(InitVariableEventArgs e) {

	}

	/**
	 * 生成行条件前触发。
	 * @param e
	 */
	public default void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {

	}

	/**
	 * 生成行条件后触发。
	 * @param e
	 */
	public default void afterBuildRowCondition(AfterBuildRowConditionEventArgs e) {

	}

	/**
	 * 生成分组方式前触发。
	 * @param e
	 */
	public default void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {

	}

	/**
	 * 拼接查询参数后触发。
	 * @param e
	 */
	public default void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {

	}

	/**
	 * 执行源单查询前触发。
	 * @param e
	 */
	public default void beforeGetSourceData(BeforeGetSourceDataEventArgs e) {

	}

	/**
	 * 执行源单查询后触发。
	 * @param e
	 */
	public default void afterGetSourceData(AfterGetSourceDataEventArgs e) {

	}

	/**
	 * 执行目标单创建前触发。
	 * @param e
	 */
	public default void beforeCreateTarget(BeforeCreateTargetEventArgs e) {

	}

	/**
	 * 执行目标单创建后触发。
	 * @param e
	 */
	public default void afterCreateTarget(AfterCreateTargetEventArgs e) {

	}

	/**
	 * 执行目标单字段映射后触发。
	 * @param e
	 */
	public default void afterFieldMapping(AfterFieldMappingEventArgs e) {

	}

	/**
	 * 执行关联关系构造前触发。
	 * @param e
	 */
	public default void beforeCreateLink(BeforeCreateLinkEventArgs e) {

	}

	/**
	 * 执行关联关系构造后触发。
	 * @param e
	 */
	public default void afterCreateLink(AfterCreateLinkEventArgs e) {

	}

	/**
	 * 整个转化流程结束前触发。
	 * @param e
	 */
	public default void afterConvert(AfterConvertEventArgs e) {

	}

	/**
	 * 绘制过滤条件后触发。
	 * @param e
	 */
	public default void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {

	}
}
