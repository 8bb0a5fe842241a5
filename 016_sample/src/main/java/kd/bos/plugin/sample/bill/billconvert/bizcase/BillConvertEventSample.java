/*
 * Overrides each conversion event handler with a call that prints the event's name to standard
 * output, so running a push shows which handlers fire and in what order. getContext gathers the
 * calls that give the source and target types, the rule and the operation type.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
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
 * 转换插件事件示例：在各事件中打印事件名称<br/>
 * 
 * @see AbstractConvertPlugIn
 */
public class BillConvertEventSample extends AbstractConvertPlugIn {

	/**
	 * 获取开发用上下文
	 */
	private void getContext() {
		// 源单对象
		getSrcMainType();
		// 目标单对象
		getTgtMainType();
		// 获取本次下推使用的规则信息
		getRule();
		// 获取转换插件对应的业务操作
		getOpType();
	}

	/**
	 * Each handler only logs and leaves its event arguments unchanged.
	 */
	public void initVariable(InitVariableEventArgs e) {
		printEventInfo("initVariable", "");
	}
	
	public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
		printEventInfo("afterBuildQueryParemeter", "");
	}
	
	public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
		printEventInfo("beforeBuildRowCondition", "");
	}
	
	public void beforeGetSourceData(BeforeGetSourceDataEventArgs e) {
		printEventInfo("beforeGetSourceData", "");
	}
	
	public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
		printEventInfo("afterGetSourceData", "");
	}

	
	
	public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
		printEventInfo("beforeBuildGroupMode", "");
	}

	public void beforeCreateTarget(BeforeCreateTargetEventArgs e) {
		printEventInfo("beforeCreateTarget", "");
	}

	public void afterCreateTarget(AfterCreateTargetEventArgs e) {
		printEventInfo("afterCreateTarget", "");
	}

	public void afterFieldMapping(AfterFieldMappingEventArgs e) {
		printEventInfo("afterFieldMapping", "");
	}

	
	
	public void beforeCreateLink(BeforeCreateLinkEventArgs e) {
		printEventInfo("beforeCreateLink", "");
	}

	public void afterCreateLink(AfterCreateLinkEventArgs e) {
		printEventInfo("afterCreateLink", "");
	}
	
	
	
	public void afterConvert(AfterConvertEventArgs e) {
		printEventInfo("afterConvert", "");
	}

	/**
	 * Every handler passes an empty argString, so each line is the event name followed by a colon
	 * and a trailing space, for example "afterConvert : " with nothing after it.
	 */
	private void printEventInfo(String eventName, String argString) {
		String msg = String.format("%s : %s", eventName, argString);
		
		System.out.println(msg);
	}
}
