package kd.bos.servicehelper.user;

import kd.bos.service.IUserService;

/**
 * The user service as a form view and the conversion rules hand it on: user settings are kept through
 * UserConfigServiceHelper.
 */
public class UserService implements IUserService {

	@Override
	public void setSetting(long userId, String key, String setting) {
		UserConfigServiceHelper.setSetting(userId, key, setting);
	}
}
