/*
 * Event argument for resetting a date filter control, identified by the control's key. Handlers
 * can set a focused year and lists of dates to include or exclude. The formatted getters turn
 * those lists into day strings.
 */
package kd.bos.form.field.events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

public class ResetDateFilterEvent extends EventObject {
  private static final long serialVersionUID = -8075137224171642700L;

  private String dateEditKey;

  public ResetDateFilterEvent(Object source, String key) {
    super(source);
    dateEditKey = key;
  }

  public int getFocusedYear() {
    return focusedYear;
  }

  public void setFocusedYear(int focusedYear) {
    this.focusedYear = focusedYear;
  }

  private int focusedYear;

  /**
   * Both lists start null, not empty, so a handler that sets neither leaves both formatted getters
   * returning null.
   */
  private List<Date> includeDates = null;

  private List<Date> excludeDates = null;

  public List<Date> getIncludeDates() {
    return includeDates;
  }

  public void setIncludeDates(List<Date> includeDates) {
    this.includeDates = includeDates;
  }

  public List<Date> getExcludeDates() {
    return excludeDates;
  }

  public void setExcludeDates(List<Date> excludeDates) {
    this.excludeDates = excludeDates;
  }

  /**
   * Returns null when no exclude list was set, but an empty list when an empty one was set;
   * otherwise each date becomes one string, in list order.
   */
  public List<String> getFmtExcludeDates() {
    if (excludeDates == null) {
      return null;
    }
    List<String> fmtValue = new ArrayList<>();
    for (Date date : excludeDates) {
      // A new SimpleDateFormat is built for each date and uses the JVM's default time zone, so the
      // day written follows that zone.
      fmtValue.add(new SimpleDateFormat("yyyy-MM-dd").format(date));
    }

    return fmtValue;
  }

  public List<String> getFmtIncludeDates() {
    if (includeDates == null) {
      return null;
    }
    List<String> fmtValue = new ArrayList<>();
    for (Date date : includeDates) {
      fmtValue.add(new SimpleDateFormat("yyyy-MM-dd").format(date));
    }

    return fmtValue;
  }

}
