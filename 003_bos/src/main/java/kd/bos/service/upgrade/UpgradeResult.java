package kd.bos.service.upgrade;

import java.io.Serializable;

/**
 * What an upgrade step reports: whether it succeeded, its log, the error level ("error" stops the deploy)
 * and the error text.
 */
public class UpgradeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success = true;
	private String log;
	private String el;
	private String errorInfo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getEl() {
		return el;
	}

	public void setEl(String el) {
		this.el = el;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
