// Stand-in for the platform's FormShowParameterUtils: the show parameter a closed form hands back to be opened next, if it handed one.
package kd.bos.form.plugin.utils;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;

public class FormShowParameterUtils {

	private FormShowParameterUtils() {
	}

	/** The closed form's return data when it is a base data show parameter; otherwise null. */
	public static BaseShowParameter getFormShowParameter(ClosedCallBackEvent closedCallBackEvent) {
		Object returnData = closedCallBackEvent.getReturnData();
		return returnData instanceof BaseShowParameter ? (BaseShowParameter) returnData : null;
	}
}
