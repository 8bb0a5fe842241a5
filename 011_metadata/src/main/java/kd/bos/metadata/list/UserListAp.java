/*
 * Tags the base control map with the client type "userlist", and returns a new UserList for the
 * runtime form.
 */
package kd.bos.metadata.list;

import java.util.Map;

import kd.bos.list.UserList;
import kd.bos.metadata.form.ControlAp;

/**
 * Design-time description of the mobile list of users.
 */
public class UserListAp extends ControlAp<UserList> {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// This replaces any type value set by the base class.
		ctl.put("type", "userlist");
		return ctl;
	}

	@Override
	protected UserList createRuntimeControl() {
		return new UserList();
	}
}
