// Stand-in for the platform's schedule Task: a job class the scheduler runs.
package kd.bos.schedule.api;

public interface Task {
}
