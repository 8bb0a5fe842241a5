// Stand-in for the platform's TimeZoneLocationEvent: the time zone a mobile client reported; the source is the view.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.Map;

public class TimeZoneLocationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, String> timeZone;

	public TimeZoneLocationEvent(Object source, Map<String, String> timeZone) {
		super(source);
		this.timeZone = timeZone;
	}

	public Map<String, String> getTimeZone() {
		return timeZone;
	}
}
