// Stand-in for the platform's TimeFormatObject: the time pattern and the time area times are shown in.
package kd.bos.entity.format;

public class TimeFormatObject {

	private String timeFormat = "HH:mm:ss";
	private String timeArea;

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getTimeArea() {
		return timeArea;
	}

	public void setTimeArea(String timeArea) {
		this.timeArea = timeArea;
	}
}
