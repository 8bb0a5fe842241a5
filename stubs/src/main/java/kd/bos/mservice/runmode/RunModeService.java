// Stand-in for the platform's RunModeService: the product run mode of the installation and the forms each run mode hides.
package kd.bos.mservice.runmode;

import java.util.List;

public interface RunModeService {

	int getRunModeCode();

	/** The forms of the app that the run mode hides. */
	List<String> loadEntityBlacklistByAppNumber(int runModeCode, String appNumber);

	/** Drops what the service cached of that kind ("all", "entity", ...). */
	void removeCache(String type);
}
