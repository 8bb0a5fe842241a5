/*
 * Provides a work-calendar control that keeps its display settings in fields and sends them to the
 * client as a single "data" property through setData. Client callbacks setDateType and sendDate
 * first store the chosen dates and date type, then run the click sequence, so listeners can read
 * them through the getters. In that sequence every click listener gets beforeClick, and click
 * follows only if the event was not cancelled. itemClick passes item events to the item listeners,
 * and setDateTypeCallBack sends a date type back to the client.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 工作日历
 **/
@KSObject(name = "WorkCalendar")
public class WorkCalendar extends Control implements ISuportClick {

	/**
	 * Created eagerly, so the add and fire methods never see a null list.
	 */
	protected List<ClickListener> clickListeners = new ArrayList<>();

	protected List<ItemClickListener> itemClickListeners = new ArrayList<>();

	private int year;

	/**
	 * Stays null until set; getPropertiesMap sends an empty list in its place.
	 */
	private List<Map<String, String>> workDataList = null;

	/**
	 * Filled by sendDate or setDateType just before the click events fire, so listeners should
	 * read it during those events.
	 */
	private ArrayList<String> dateList = null;
	
	private String dateType = null;

	private String holidayColor;

	private String workDayColor;

	private String halfWorkDayColor;

	private String weekendColor;

	/**
	 * Sent to the client under the key "isPassDayLocked".
	 */
	private boolean is_PassDayLocked;

	private String lockedDayColor;

	private boolean openPanel;

	private String today;

	@KSMethod
	public String getToday() {
		return today;
	}

	@KSMethod
	public void setToday(String today) {
		this.today = today;
	}

	@KSMethod
	public int getYear() {
		return year;
	}

	@KSMethod
	public void setYear(int year) {
		this.year = year;
	}

	@KSMethod
	public List<Map<String, String>> getWorkDataList() {
		return workDataList;
	}

	@KSMethod
	public void setWorkDataList(List<Map<String, String>> workDataList) {
		this.workDataList = workDataList;
	}

	@KSMethod
	public ArrayList<String> getDateList() {
		return dateList;
	}

	public void setDateList(ArrayList<String> dateList) {
		this.dateList = dateList;
	}
	
	@KSMethod
	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getHolidayColor() {
		return holidayColor;
	}

	@KSMethod
	public void setHolidayColor(String holidayColor) {
		this.holidayColor = holidayColor;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getWorkDayColor() {
		return workDayColor;
	}

	@KSMethod
	public void setWorkDayColor(String workDayColor) {
		this.workDayColor = workDayColor;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getHalfWorkDayColor() {
		return halfWorkDayColor;
	}

	@KSMethod
	public void setHalfWorkDayColor(String halfWorkDayColor) {
		this.halfWorkDayColor = halfWorkDayColor;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getWeekendColor() {
		return weekendColor;
	}

	@KSMethod
	public void setWeekendColor(String weekendColor) {
		this.weekendColor = weekendColor;
	}

	@SimplePropertyAttribute
	@KSMethod
	public boolean isPassDayLocked() {
		return is_PassDayLocked;
	}

	@KSMethod
	public void setPassDayLocked(boolean isPassDayLocked) {
		this.is_PassDayLocked = isPassDayLocked;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getLockedDayColor() {
		return lockedDayColor;
	}

	@KSMethod
	public void setLockedDayColor(String lockedDayColor) {
		this.lockedDayColor = lockedDayColor;
	}

	@SimplePropertyAttribute
	@KSMethod
	public boolean isOpenPanel() {
		return openPanel;
	}

	@KSMethod
	public void setOpenPanel(boolean openPanel) {
		this.openPanel = openPanel;
	}

	public void setData(WorkCalendarData data) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		// The data object is linked to this control before its toWorkCalendarData result is sent.
		data.setWorkCalendar(this);
		clientViewProxy.setFieldProperty(this.getKey(), "data", data.toWorkCalendarData());
	}

	public void setData() {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		// Sends the fields as packed by getPropertiesMap, so changes made with the setters reach
		// the client only when this runs.
		clientViewProxy.setFieldProperty(this.getKey(), "data", this.getPropertiesMap());
	}

	@KSMethod
	public Map<String, Object> getPropertiesMap() {
		Map<String, Object> data = new HashMap<>();
		data.put("year", this.year);
		// A null list becomes a new empty list, so the client receives an empty array rather than
		// null.
		data.put("data", this.workDataList == null ? new ArrayList<>(0) : this.workDataList);
		data.put("holidayColor", this.holidayColor);
		data.put("workDayColor", this.workDayColor);
		data.put("halfWorkDayColor", this.halfWorkDayColor);
		data.put("weekendColor", this.weekendColor);
		data.put("isPassDayLocked", this.is_PassDayLocked);
		data.put("lockedDayColor", this.lockedDayColor);
		data.put("openPanel", this.openPanel);
		data.put("today", this.today);
		return data;
	}

	public void setDateType(Object[] args) {
		// args is not read; this overload only runs the beforeClick and click sequence.
		BeforeClickEvent e = new BeforeClickEvent(this);
		// 点击前事件始终执行
		fireBeforeClick(e);
		if (!e.isCancel()) {
			ClickEvent e1 = new ClickEvent(this);
			fireClick(e1);
		}
	}

	public void setDateType(ArrayList<String> dateList, Integer dateType) {
		// A null Integer throws a NullPointerException here; any other value is passed on as its
		// decimal text, e.g. 2 becomes "2".
		setDateType(dateList, dateType.toString());
	}
	
	public void setDateType(ArrayList<String> dateList, String dateType) {
		BeforeClickEvent e = new BeforeClickEvent(this);
		// Both values are stored before any listener runs, so beforeClick handlers already see the
		// new dates and type.
		setDateList(dateList);
		setDateType(dateType);
		 //点击前事件始终执行
		fireBeforeClick(e);
		// A listener cancelling in beforeClick stops click, but the stored dates and type are
		// kept.
		if (!e.isCancel()) {
			ClickEvent e1 = new ClickEvent(this);
			fireClick(e1);
		}
	}
	
	public void setDateTypeCallBack(List<String> dateList, String dateType) {
		IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
		// Passes the dates and type as arguments to the client's setDateType method; no listener
		// is called.
		clientViewProxy.invokeControlMethod(this.getKey(), "setDateType", dateList, dateType);
	}
	
	public void sendDate(ArrayList<String> dateList) {
		BeforeClickEvent e = new BeforeClickEvent(this);
		// Only the date list changes; dateType keeps whatever value it had before.
		setDateList(dateList);
		fireBeforeClick(e);
		if (!e.isCancel()) {
			ClickEvent e1 = new ClickEvent(this);
			fireClick(e1);
		}
	}
	
	@KSMethod
	@Override
	public void addClickListener(ClickListener listener) {
		// Duplicates are kept, so a listener added twice gets each event twice.
		clickListeners.add(listener);
	}

	@KSMethod
	@Override
	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	/**
	 * Empty: this control takes nothing from the binding context, and its data arrives only
	 * through setData.
	 */
	@Override
	public void bindData(BindingContext object) {

	}

	@KSMethod
	public void click() {
		BeforeClickEvent e = new BeforeClickEvent(this);
		fireBeforeClick(e);
		if (!e.isCancel()) {
			ClickEvent e1 = new ClickEvent(this);
			fireClick(e1);
		}
	}

	@KSMethod
	public void itemClick(String id, String operationKey) {
		ItemClickEvent evt = new ItemClickEvent(this, id, operationKey);
		// Listeners run in the order they were added, all with the same event object.
		for (ItemClickListener l : itemClickListeners) {
			l.itemClick(evt);
		}
	}

	private void fireBeforeClick(BeforeClickEvent e) {
		// Every listener gets beforeClick even after an earlier one has cancelled; the cancel flag
		// is read only once they have all run.
		for (ClickListener l : clickListeners) {
			l.beforeClick(e);
		}
	}

	private void fireClick(ClickEvent e) {
		// The list is never null in the shown code, so this check passes every time.
		if (clickListeners != null) {
			for (ClickListener l : clickListeners) {
				l.click(e);
			}
		}
	}
}
