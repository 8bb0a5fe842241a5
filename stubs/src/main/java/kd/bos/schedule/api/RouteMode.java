// Stand-in for the platform's RouteMode: how the scheduler routes a task to nodes.
package kd.bos.schedule.api;

public enum RouteMode {
	RAMDOM, SHARDINGTASK, SHARDINGBROADCAST
}
