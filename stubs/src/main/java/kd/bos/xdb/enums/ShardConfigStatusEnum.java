// Stand-in for the platform's ShardConfigStatusEnum: the life of a shard config, from its making through data migration to enabled or disabled.
package kd.bos.xdb.enums;

public enum ShardConfigStatusEnum {
	NEW, MIGRATING, ENABLE, DISABLE
}
