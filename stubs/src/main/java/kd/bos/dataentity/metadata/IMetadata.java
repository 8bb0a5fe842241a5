// Stand-in for the platform's IMetadata: what every described type and property has, a name.
package kd.bos.dataentity.metadata;

public interface IMetadata {
	String getName();
}
