// Stand-in for the platform's BeforeDoCheckDataPermissionArgs: lets plug-ins refuse, or skip, the data permission check of an operation on a record or selected rows.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoCheckDataPermissionArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient Object pkId;
	private transient ListSelectedRowCollection listSelectedData;
	private boolean cancel;
	private String cancelMessage;
	private boolean skipCheckDataPermission;

	public BeforeDoCheckDataPermissionArgs(Object source) {
		super(source);
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}

	public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
		this.listSelectedData = listSelectedData;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}

	public boolean isSkipCheckDataPermission() {
		return skipCheckDataPermission;
	}

	public void setSkipCheckDataPermission(boolean skipCheckDataPermission) {
		this.skipCheckDataPermission = skipCheckDataPermission;
	}
}
