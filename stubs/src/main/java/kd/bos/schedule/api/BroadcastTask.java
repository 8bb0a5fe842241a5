// Stand-in for the platform's BroadcastTask: marks a task that runs on every node.
package kd.bos.schedule.api;

public interface BroadcastTask extends Task {
}
