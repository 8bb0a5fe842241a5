// Stand-in for the platform's StopTask: marks a task that can be stopped while it runs.
package kd.bos.schedule.api;

public interface StopTask extends Task {
}
