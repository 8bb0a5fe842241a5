// Stand-in for the platform's DateFormatObject: the date pattern and the time area dates are shown in.
package kd.bos.entity.format;

public class DateFormatObject {

	private String dateFormat;
	private String timeArea;

	public DateFormatObject() {
		this("yyyy-MM-dd");
	}

	public DateFormatObject(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTimeArea() {
		return timeArea;
	}

	public void setTimeArea(String timeArea) {
		this.timeArea = timeArea;
	}
}
