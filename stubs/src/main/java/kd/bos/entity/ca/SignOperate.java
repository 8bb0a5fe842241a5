// Stand-in for the platform's SignOperate: an operation (by its code) on which a bill is signed or its signature verified.
package kd.bos.entity.ca;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class SignOperate {

	private String opCode;

	@SimplePropertyAttribute
	public String getOpCode() {
		return opCode;
	}

	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
}
