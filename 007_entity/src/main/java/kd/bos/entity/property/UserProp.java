/*
 * A base data property whose constructor fixes the referenced entity to bos_user. It adds one int
 * setting for the picker style, which is 0 unless set.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;

/**
 * 用户属性：引用人员（bos_user）
 */
@KSObject
public class UserProp extends BasedataProp {

	private static final long serialVersionUID = -1289574013427612263L;

	private int f7Style;

	public UserProp() {
		super();
		this.setBaseEntityId("bos_user");
	}

	/**
	 * 选择人员的界面风格
	 */
	@SimplePropertyAttribute
	public int getF7Style() {
		return f7Style;
	}

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}
}
