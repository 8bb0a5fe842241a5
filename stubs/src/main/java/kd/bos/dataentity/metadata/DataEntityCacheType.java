// Stand-in for the platform's DataEntityCacheType: whether read entities of a type may be shared from a cache.
package kd.bos.dataentity.metadata;

public enum DataEntityCacheType {
	None, Share
}
