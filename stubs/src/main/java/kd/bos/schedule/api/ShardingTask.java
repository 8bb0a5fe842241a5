// Stand-in for the platform's ShardingTask: marks a task whose run is split into shards.
package kd.bos.schedule.api;

public interface ShardingTask extends Task {
}
