// Stand-in for the platform's FormatObject: a user's display formats for numbers, currency, dates and times.
package kd.bos.entity.format;

public class FormatObject {

	private NumberFormatObject numberFormat = new NumberFormatObject();
	private CurrencyFormatObject currencyFormat = new CurrencyFormatObject();
	private DateFormatObject dateFormat = new DateFormatObject("yyyy-MM-dd");
	private TimeFormatObject timeFormat = new TimeFormatObject();

	public NumberFormatObject getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormatObject numberFormat) {
		this.numberFormat = numberFormat;
	}

	public CurrencyFormatObject getCurrencyFormat() {
		return currencyFormat;
	}

	public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
		this.currencyFormat = currencyFormat;
	}

	public DateFormatObject getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormatObject dateFormat) {
		this.dateFormat = dateFormat;
	}

	public TimeFormatObject getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(TimeFormatObject timeFormat) {
		this.timeFormat = timeFormat;
	}
}
