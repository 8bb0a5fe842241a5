package kd.bos.basedata.query;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Looks users up by the ids other systems know them by.
 */
public class UserQuery {

	private UserQuery() {
	}

	/**
	 * The id of the user with this open id; null when none has it.
	 */
	public static String getUserID(String openId) {
		DynamicObject user = ORM.create().queryOne("bos_user", "id", new QFilter[] { new QFilter("useropenid", "=", openId) });
		return user == null ? null : user.getString("id");
	}
}
