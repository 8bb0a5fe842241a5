package kd.bos.metadata;

/**
 * Marks design elements that can come from a parent metadata (inherited) rather than from the
 * metadata itself.
 */
public interface IInheritFlag {

	boolean isInherit();

	void setInherit(boolean inherit);
}
