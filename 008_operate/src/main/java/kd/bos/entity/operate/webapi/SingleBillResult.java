package kd.bos.entity.operate.webapi;

import java.util.HashMap;
import java.util.Map;

/**
 * What the web API save reports for one bill of the request: its place in the request, its id, number and
 * organisation once saved, and why it failed (the conversion's messages by row, or the save's messages).
 */
public class SingleBillResult {

	private int dIndex;
	private boolean success;
	private Object id;
	private String number;
	private String orgNumber;
	private String message;
	private Map<String, Object> convertResult;
	private Object data;

	public int getDIndex() {
		return dIndex;
	}

	public void setDIndex(int dIndex) {
		this.dIndex = dIndex;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOrgNumber() {
		return orgNumber;
	}

	public void setOrgNumber(String orgNumber) {
		this.orgNumber = orgNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getConvertResult() {
		return convertResult;
	}

	public void setConvertResult(Map<String, Object> convertResult) {
		this.convertResult = convertResult;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * The result as the web API answers it.
	 */
	public static Map<String, Object> toMap(SingleBillResult result) {
		Map<String, Object> map = new HashMap<>();
		map.put("dindex", result.getDIndex());
		map.put("success", result.isSuccess());
		map.put("id", result.getId());
		map.put("number", result.getNumber());
		map.put("orgnumber", result.getOrgNumber());
		map.put("message", result.getMessage());
		map.put("convertresult", result.getConvertResult());
		map.put("data", result.getData());
		return map;
	}
}
