// Stand-in for the platform's ScheduleMonitor: holds the route the scheduler asks which clouds are the platform's own.
package kd.bos.schedule.server.schedulecreator;

import kd.bos.schedule.server.queueManager.IScheduleMqRoute;

public class ScheduleMonitor {

	private static volatile IScheduleMqRoute mqRoute;

	private ScheduleMonitor() {
	}

	public static void registerMqroute(IScheduleMqRoute route) {
		mqRoute = route;
	}
}
