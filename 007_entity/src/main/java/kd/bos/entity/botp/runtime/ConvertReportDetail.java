/*
 * Holds one failure message of a conversion report; the no-argument constructor leaves the message
 * null until setFailMessage is called.
 */
package kd.bos.entity.botp.runtime;

/**
 * 转换报告中的一条失败明细
 */
public class ConvertReportDetail {

	private String failMessage;

	public ConvertReportDetail() {
	}

	public ConvertReportDetail(String failMessage) {
		this.failMessage = failMessage;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}
}
