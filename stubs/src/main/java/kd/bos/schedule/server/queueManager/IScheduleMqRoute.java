// Stand-in for the platform's IScheduleMqRoute: tells the scheduler whether a cloud is the platform's own.
package kd.bos.schedule.server.queueManager;

public interface IScheduleMqRoute {

	boolean isBosCloud(String cloudId);
}
