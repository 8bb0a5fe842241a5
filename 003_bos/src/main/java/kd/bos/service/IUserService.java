package kd.bos.service;

/**
 * The users of the system, as models and filters ask for them (filters hand it on to the
 * analysis of their user variables). The default one is the service registered under this
 * interface's name; null when none is.
 */
public interface IUserService {

	static IUserService getDefInstance() {
		return ServiceFactory.getService(IUserService.class);
	}

	/** Keeps a setting of the user under its key. */
	void setSetting(long userId, String key, String setting);
}
