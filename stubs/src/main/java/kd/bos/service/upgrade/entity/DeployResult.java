// Stand-in for the platform's DeployResult: the messages, warnings and errors a deploy gathers.
package kd.bos.service.upgrade.entity;

import java.util.ArrayList;
import java.util.List;

public class DeployResult {

	private final List<String> info = new ArrayList<>();
	private final List<String> warn = new ArrayList<>();
	private final List<String> error = new ArrayList<>();

	public List<String> getInfo() {
		return info;
	}

	public void addInfo(String msg) {
		info.add(msg);
	}

	public List<String> getWarn() {
		return warn;
	}

	public void addWarn(String msg) {
		warn.add(msg);
	}

	public List<String> getError() {
		return error;
	}

	public void addError(String msg) {
		error.add(msg);
	}
}
