// Stand-in for the platform's RunCyclePeriod: one day of the week or of the month on which a schedule runs.
package kd.bos.entity.earlywarn.warnschedule.runcycle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class RunCyclePeriod {
	private static final String[] WEEK_DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private String name;
	private String value;

	public RunCyclePeriod() {
	}

	public RunCyclePeriod(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** "w1" to "w7" for Monday to Sunday, "1" to "31" for the days of the month. */
	public String getValue() {
		return value;
	}

	public List<RunCyclePeriod> getWeeks() {
		List<RunCyclePeriod> weeks = new ArrayList<>(WEEK_DAYS.length);
		for (int i = 0; i < WEEK_DAYS.length; i++) {
			weeks.add(new RunCyclePeriod(ResManager.loadKDString(WEEK_DAYS[i], "RunCyclePeriod_" + i, "bos-entity-core"), "w" + (i + 1)));
		}
		return weeks;
	}

	public List<RunCyclePeriod> getMonthDays() {
		List<RunCyclePeriod> days = new ArrayList<>(31);
		for (int i = 1; i <= 31; i++) {
			days.add(new RunCyclePeriod(String.format(ResManager.loadKDString("%s日", "RunCyclePeriod_7", "bos-entity-core"), i), String.valueOf(i)));
		}
		return days;
	}

	/** The periods of a multiple-choice value such as ",w1,w3,"; unknown values are left out. */
	public static List<RunCyclePeriod> getList(String values) {
		List<RunCyclePeriod> result = new ArrayList<>();
		if (values == null) {
			return result;
		}
		RunCyclePeriod all = new RunCyclePeriod();
		List<RunCyclePeriod> known = all.getWeeks();
		known.addAll(all.getMonthDays());
		for (String v : values.split(",")) {
			for (RunCyclePeriod period : known) {
				if (period.value.equals(v.trim())) {
					result.add(period);
				}
			}
		}
		return result;
	}
}
