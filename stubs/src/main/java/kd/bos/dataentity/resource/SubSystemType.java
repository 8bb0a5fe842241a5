// Stand-in for the platform's SubSystemType: the sub-systems whose message texts are named in loadKDString calls.
package kd.bos.dataentity.resource;

public enum SubSystemType {
	BOS
}
