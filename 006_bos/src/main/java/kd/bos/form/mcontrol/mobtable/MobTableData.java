package kd.bos.form.mcontrol.mobtable;

import java.util.Map;

/**
 * The data of a mobile table sent to the client: the rows with their index layout, and the format info.
 */
public class MobTableData {

	private Map<String, Object> data;

	private Map<String, Object> fmtInfo;

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public Map<String, Object> getFmtInfo() {
		return fmtInfo;
	}

	public void setFmtInfo(Map<String, Object> fmtInfo) {
		this.fmtInfo = fmtInfo;
	}
}
