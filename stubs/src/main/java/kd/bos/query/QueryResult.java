// Stand-in for the platform's QueryResult: the outcome of a cached query: its cache id, row count, success and message.
package kd.bos.query;

import java.io.Serializable;

public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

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
}
