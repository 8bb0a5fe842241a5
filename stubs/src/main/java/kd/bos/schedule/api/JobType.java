// Stand-in for the platform's JobType: how the scheduler runs a job (at once, or on a business app's own queue).
package kd.bos.schedule.api;

public enum JobType {
	REALTIME, BIZ
}
