// Stand-in for the platform's CurrencyFormatObject: a number format with a currency sign.
package kd.bos.entity.format;

public class CurrencyFormatObject extends NumberFormatObject {

	private String currencySymbols = "";

	public String getCurrencySymbols() {
		return currencySymbols;
	}

	public void setCurrencySymbols(String currencySymbols) {
		this.currencySymbols = currencySymbols;
	}
}
