// Stand-in for the platform's RegisterUserLog: a log entry about licensed users.
package kd.bos.license.api;

import java.util.Date;

public class RegisterUserLog {

	private final String optName;
	private final String opDescription;
	private final Date opTime;
	private final long userId;

	public RegisterUserLog(String optName, String opDescription, Date opTime, long userId) {
		this.optName = optName;
		this.opDescription = opDescription;
		this.opTime = opTime;
		this.userId = userId;
	}

	@Override
	public String toString() {
		return opTime + " user " + userId + ' ' + optName + ": " + opDescription;
	}
}
