// Stand-in for the platform's TaskType: what a task class allows (route modes, stopping), or why it is no task.
package kd.bos.schedule.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorMsg;
	private boolean canStop;
	private List<RouteMode> routeModes = new ArrayList<>();

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public boolean isCanStop() {
		return canStop;
	}

	public void setCanStop(boolean canStop) {
		this.canStop = canStop;
	}

	public List<RouteMode> getRouteModes() {
		return routeModes;
	}
}
