package kd.bos.form.mcontrol.mobtable.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.mcontrol.mobtable.MobTableRowData;

/**
 * Result of packaging table data; row data and rows start as empty lists, fmtInfo and rowCount as
 * null.
 */
public class MobTableHandleResult {
	
	private List<MobTableRowData> mobTableRowDataList=new ArrayList<>();
	private List<Object> rows = new ArrayList<>();
	private Map<String,Object> fmtInfo;
	private Integer rowCount;
      
	public List<MobTableRowData> getMobTableRowDataList() {
		return mobTableRowDataList;
	}
	public void setMobTableRowDataList(List<MobTableRowData> mobTableRowDataList) {
		this.mobTableRowDataList = mobTableRowDataList;
	}
	public List<Object> getRows() {
		// Each call returns the stored rows followed by the row of every row data item, without
		// changing the stored list.
		if(!getMobTableRowDataList().isEmpty()) {
			List<Object> allRows = new ArrayList<>(rows);
			for(MobTableRowData rowData:getMobTableRowDataList()) {
				allRows.add(rowData.getRow());
			}
			return allRows;
		}
		return rows;	
	}
	/**
	 * Replaces the list whose rows getRows returns first; passing null makes getRows throw when row data
	 * is present.
	 */
	public void setRows(List<Object> rows) {
		this.rows = rows;
	}
	public Map<String, Object> getFmtInfo() {
		return fmtInfo;
	}
	public void setFmtInfo(Map<String, Object> fmtInfo) {
		this.fmtInfo = fmtInfo;
	}
	public Integer getRowCount() {
		return rowCount;
	}
	public void setRowCount(Integer rowCount) {
		this.rowCount = rowCount;
	}
       
}
