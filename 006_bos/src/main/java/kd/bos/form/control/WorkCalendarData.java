package kd.bos.form.control;

import java.util.List;
import java.util.Map;

/**
 * A year of a work calendar and the type of its days, set on the calendar as a whole.
 */
public class WorkCalendarData {

	private int year;

	private List<Map<String, String>> workDataList;

	private WorkCalendar workCalendar;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public List<Map<String, String>> getWorkDataList() {
		return workDataList;
	}

	public void setWorkDataList(List<Map<String, String>> workDataList) {
		this.workDataList = workDataList;
	}

	public void setWorkCalendar(WorkCalendar workCalendar) {
		this.workCalendar = workCalendar;
	}

	/**
	 * Puts the year and its days on the calendar and returns the calendar's data for the client:
	 * the days with the colours and settings the calendar holds.
	 */
	public Map<String, Object> toWorkCalendarData() {
		workCalendar.setYear(year);
		workCalendar.setWorkDataList(workDataList);
		return workCalendar.getPropertiesMap();
	}
}
