// Stand-in for the platform's UserConfigDistributeCache: users' form settings in the shared cache; nothing is cached here, settings are read from the database.
package kd.bos.userconfig;

public class UserConfigDistributeCache {

	private UserConfigDistributeCache() {
	}
}
