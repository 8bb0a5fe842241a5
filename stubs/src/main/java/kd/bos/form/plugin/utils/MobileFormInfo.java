// Stand-in for the platform's MobileFormInfo: what a page hands to the generated mobile form: the keys of the fields to hide and the callback to run when the form closes.
package kd.bos.form.plugin.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.ICloseCallBack;

public class MobileFormInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> disVisbleNumber = new ArrayList<>();

	private Map<String, Object> callBackClass = new HashMap<>();

	private transient ICloseCallBack callBack;

	public List<String> getDisVisbleNumber() {
		return disVisbleNumber;
	}

	public void setDisVisbleNumber(List<String> disVisbleNumber) {
		this.disVisbleNumber = disVisbleNumber;
	}

	/** The callback's class, under "className". */
	public Map<String, Object> getCallBackClass() {
		return callBackClass;
	}

	public void setCallBackClass(Map<String, Object> callBackClass) {
		this.callBackClass = callBackClass;
	}

	public ICloseCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(ICloseCallBack callBack) {
		this.callBack = callBack;
		if (callBack != null) {
			callBackClass.put("className", callBack.getClass().getName());
		}
	}
}
