// Stand-in for the platform's WSPeriodBo: the run cycle of an early warning schedule as the designer edits it, with its description and its map form.
package kd.bos.designer.earlywarn.schedule.bo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriod;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleRangeType;

public class WSPeriodBo {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String RANGE_TYPE = "rangeType";
	private static final String START_DATE = "startDate";
	private static final String END_DATE = "endDate";
	private static final String PERIOD_TYPE = "periodType";
	private static final String PERIOD_VALUES = "periodValues";
	private static final String RUN_TIME = "runTime";

	private RunCycleRangeType rangeType;
	private Date startDate;
	private Date endDate;
	private RunCyclePeriodType periodType;
	private List<RunCyclePeriod> periodValues = new ArrayList<>();
	private Integer runTime;

	public WSPeriodBo() {
	}

	public WSPeriodBo(RunCycle runCycle) {
		this.rangeType = RunCycleRangeType.getByName(runCycle.getRangeType());
		this.startDate = runCycle.getStartDate();
		this.endDate = runCycle.getEndDate();
		this.periodType = RunCyclePeriodType.getByValue(runCycle.getPeriodType());
		this.periodValues = RunCyclePeriod.getList(String.join(",", runCycle.getPeriodValues()));
		this.runTime = runCycle.getRunTime();
	}

	/** From the map convertToMap writes; dates may come back as milliseconds. */
	public WSPeriodBo(Map<String, Object> map) {
		this.rangeType = RunCycleRangeType.getByName((String) map.get(RANGE_TYPE));
		this.startDate = toDate(map.get(START_DATE));
		this.endDate = toDate(map.get(END_DATE));
		this.periodType = RunCyclePeriodType.getByValue((String) map.get(PERIOD_TYPE));
		Object values = map.get(PERIOD_VALUES);
		this.periodValues = RunCyclePeriod.getList(values == null ? null : values.toString());
		Object time = map.get(RUN_TIME);
		this.runTime = time == null ? null : Integer.valueOf(time.toString());
	}

	private static Date toDate(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		return value instanceof Number ? new Date(((Number) value).longValue()) : null;
	}

	public Map<String, Object> convertToMap() {
		Map<String, Object> map = new HashMap<>(8);
		map.put(RANGE_TYPE, rangeType == null ? null : rangeType.getName());
		map.put(START_DATE, startDate);
		map.put(END_DATE, endDate);
		map.put(PERIOD_TYPE, periodType == null ? null : periodType.getValue());
		map.put(PERIOD_VALUES, getPeriodValueStr());
		map.put(RUN_TIME, runTime);
		return map;
	}

	public RunCycle convertToRunCycle() {
		RunCycle runCycle = new RunCycle();
		runCycle.setRangeType(rangeType == null ? null : rangeType.getName());
		runCycle.setStartDate(startDate);
		runCycle.setEndDate(endDate);
		runCycle.setPeriodType(periodType == null ? null : periodType.getValue());
		List<String> values = new ArrayList<>(periodValues.size());
		for (RunCyclePeriod period : periodValues) {
			values.add(period.getValue());
		}
		runCycle.setPeriodValues(values);
		runCycle.setRunTime(runTime);
		return runCycle;
	}

	/** For example "2024-01-01 ~ 2024-12-31, 每周 周一、周三, 9:00"; parts not set are left out. */
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		if (startDate != null) {
			sb.append(getStartDateStr()).append(" ~ ");
			if (RunCycleRangeType.DateRange == rangeType) {
				sb.append(getEndDateStr());
			}
		}
		if (periodType != null) {
			sb.append(sb.length() > 0 ? ", " : "").append(periodType.getName());
			List<String> names = new ArrayList<>(periodValues.size());
			for (RunCyclePeriod period : periodValues) {
				names.add(period.getName());
			}
			if (!names.isEmpty()) {
				sb.append(' ').append(String.join(ResManager.loadKDString("、", "WSPeriodBo_0", "bos-designer-plugin"), names));
			}
		}
		if (runTime != null) {
			sb.append(sb.length() > 0 ? ", " : "").append(runTime).append(":00");
		}
		return sb.toString();
	}

	public String getStartDateStr() {
		return startDate == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(startDate);
	}

	public String getEndDateStr() {
		return endDate == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(endDate);
	}

	/** The chosen values as a multiple-choice value, such as ",w1,w3,"; "" when none. */
	public String getPeriodValueStr() {
		if (periodValues.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(",");
		for (RunCyclePeriod period : periodValues) {
			sb.append(period.getValue()).append(',');
		}
		return sb.toString();
	}

	public RunCycleRangeType getRangeType() {
		return rangeType;
	}

	public void setRangeType(RunCycleRangeType rangeType) {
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

	public RunCyclePeriodType getPeriodType() {
		return periodType;
	}

	public void setPeriodType(RunCyclePeriodType periodType) {
		this.periodType = periodType;
	}

	public List<RunCyclePeriod> getPeriodValues() {
		return periodValues;
	}

	public void setPeriodValues(List<RunCyclePeriod> periodValues) {
		this.periodValues = periodValues;
	}

	public Integer getRunTime() {
		return runTime;
	}

	public void setRunTime(Integer runTime) {
		this.runTime = runTime;
	}
}
