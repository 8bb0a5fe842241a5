// Stand-in for the platform's RunCycle: when an early warning schedule runs (date range, period, chosen days, hour).
package kd.bos.entity.earlywarn.warnschedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RunCycle {
	private String rangeType;
	private Date startDate;
	private Date endDate;
	private String periodType;
	private List<String> periodValues = new ArrayList<>();
	private Integer runTime;

	/** The name of the RunCycleRangeType. */
	public String getRangeType() {
		return rangeType;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/** The value of the RunCyclePeriodType. */
	public String getPeriodType() {
		return periodType;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	/** The values of the chosen RunCyclePeriods. */
	public List<String> getPeriodValues() {
		return periodValues;
	}

	public void setPeriodValues(List<String> periodValues) {
		this.periodValues = periodValues;
	}

	/** The hour of the day, 0 to 23. */
	public Integer getRunTime() {
		return runTime;
	}

	public void setRunTime(Integer runTime) {
		this.runTime = runTime;
	}
}
