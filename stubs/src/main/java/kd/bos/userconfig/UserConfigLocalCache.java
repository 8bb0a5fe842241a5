// Stand-in for the platform's UserConfigLocalCache: users' form settings cached in this process; nothing is cached here, settings are read from the database.
package kd.bos.userconfig;

public class UserConfigLocalCache {

	private UserConfigLocalCache() {
	}
}
