// Stand-in for the platform's WarnSchedule: the runtime definition of an early warning schedule.
package kd.bos.entity.earlywarn.warnschedule;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class WarnSchedule {

	private String earlyWarnId;
	private String bizAppId;
	private RunCycle runCycle;
	private boolean enable;

	private String number;
	private LocaleString name;
	private WarnCondition warnCondition = new WarnCondition();
	private WarnMessageConfig messageConfig;

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@ComplexPropertyAttribute
	public WarnCondition getWarnCondition() {
		return warnCondition;
	}

	public void setWarnCondition(WarnCondition warnCondition) {
		this.warnCondition = warnCondition;
	}

	@ComplexPropertyAttribute
	public WarnMessageConfig getMessageConfig() {
		return messageConfig;
	}

	public void setMessageConfig(WarnMessageConfig messageConfig) {
		this.messageConfig = messageConfig;
	}

	@SimplePropertyAttribute
	public String getEarlyWarnId() {
		return earlyWarnId;
	}

	public void setEarlyWarnId(String earlyWarnId) {
		this.earlyWarnId = earlyWarnId;
	}

	@SimplePropertyAttribute
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public RunCycle getRunCycle() {
		return runCycle;
	}

	public void setRunCycle(RunCycle runCycle) {
		this.runCycle = runCycle;
	}

	@SimplePropertyAttribute
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
