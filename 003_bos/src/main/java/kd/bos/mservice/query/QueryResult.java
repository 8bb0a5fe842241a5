/*
 * Holds what startWebApiQueryByParams of QueryService returns; its cacheId is the key that
 * getQuerySegmentJson, getFieldNames and release later take to read and end the cached data set.
 */
package kd.bos.mservice.query;

import java.io.Serializable;

/**
 * 开放接口查询的结果：缓存的查询结果集标识、行数、是否成功及消息
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed unchanged to each segment read and finally to release.
	 */
	private String cacheId;
	private int rows;
	private boolean success;
	private String message;

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
