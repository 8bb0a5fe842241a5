// Stand-in for the platform's run mode service: this installation runs in the one standard mode (0), which hides no form.
package kd.bos.mservice.runmode;

import java.util.ArrayList;
import java.util.List;

public class RunModeServiceImpl implements RunModeService {

	@Override
	public int getRunModeCode() {
		return 0;
	}

	@Override
	public List<String> loadEntityBlacklistByAppNumber(int runModeCode, String appNumber) {
		return new ArrayList<>();
	}

	/** Nothing is cached here. */
	@Override
	public void removeCache(String type) {
	}
}
