/*
 * Carries a child page's close callback back to its parent, serializable so it can travel between
 * requests. The parent page id and the callback settings are fixed at construction, while the
 * returned data, the bill flag and the primary key can still be changed; the key starts null and
 * is set only through its setter.
 */
package kd.bos.form;

import java.io.Serializable;

/**
 * 子页面关闭时回调父页面的包装：父页面标识、回调设置、子页面返回的数据，以及子页面是否单据（及其主键）
 */
public class CloseCallBackWraper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pageId;
	private CloseCallBack closeCallBack;
	private Object returnData;
	private boolean billView;
	/**
	 * Set only by setPkId; since the class is serializable, it must hold a serializable value for
	 * serialization to succeed.
	 */
	private Object pkId;

	public CloseCallBackWraper(String pageId, CloseCallBack closeCallBack, Object returnData, boolean billView) {
		this.pageId = pageId;
		this.closeCallBack = closeCallBack;
		this.returnData = returnData;
		this.billView = billView;
	}

	/** The page id of the parent page that is called back. */
	public String getPageId() {
		return pageId;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public Object getReturnData() {
		return returnData;
	}

	public void setReturnData(Object returnData) {
		this.returnData = returnData;
	}

	public boolean isBillView() {
		return billView;
	}

	public void setBillView(boolean billView) {
		this.billView = billView;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}
}
