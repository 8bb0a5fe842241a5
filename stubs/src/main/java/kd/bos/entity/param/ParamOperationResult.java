// Stand-in for the platform's ParamOperationResult: whether a parameter save succeeded, with its message.
package kd.bos.entity.param;

import java.io.Serializable;

public class ParamOperationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String messeage;

	public ParamOperationResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMesseage() {
		return messeage;
	}

	public void setMesseage(String messeage) {
		this.messeage = messeage;
	}
}
