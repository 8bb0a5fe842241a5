/*
 * Carries the arguments shared by conversion service calls: source and target entity numbers, rule
 * id, app id, a task id, a report flag and free-form string parameters. Subclasses read the
 * protected fields directly.
 */
package kd.bos.entity.botp.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AbstractConvertServiceArgs {
	protected String taskId;
	protected String appId;
	protected String sourceEntityNumber;
	protected String targetEntityNumber;
	protected String ruleId;
	/**
	 * Starts true, so a conversion report is requested unless a caller turns it off.
	 */
	private boolean buildConvReport = true;
	/**
	 * Created with the object and never replaced, so addCustomParam always has a map to write to;
	 * getCustomParams hands out this same live map.
	 */
	protected Map<String, String> customParams = new HashMap<>();
	
	public AbstractConvertServiceArgs() {
	}
	
	public AbstractConvertServiceArgs(String sourceEntityNumber, String targetEntityNumber, String ruleId) {
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
		this.ruleId = ruleId;
	}
	
	/**
	 * When the id is null, empty or blank, a random UUID is generated and kept, so later calls
	 * return the same id until setTaskId changes it.
	 */
	public String getTaskId() {
		if (StringUtils.isBlank(taskId))
			this.taskId = UUID.randomUUID().toString();
		
		return taskId;
	}
	
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	@KSMethod
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	@KSMethod
	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	@KSMethod
	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	@KSMethod
	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	@KSMethod
	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	@KSMethod
	public String getRuleId() {
		return ruleId;
	}

	@KSMethod
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * 是否需要构建转换关系报告
	 * @return
	 */
	@KSMethod
	public boolean isBuildConvReport() {
		return buildConvReport;
	}

	@KSMethod
	public void setBuildConvReport(boolean buildConvReport) {
		this.buildConvReport = buildConvReport;
	}

	@KSMethod
	public Map<String, String> getCustomParams() {
		return customParams;
	}

	@KSMethod
	public void addCustomParam(String paramName, String paramValue) {
		// A repeated parameter name overwrites the earlier value.
		this.customParams.put(paramName, paramValue);
	}
	
}
