/*
 * Declares an empty interface for entity design tab plugins, with no methods.
 */
package kd.bos.newdevportal.entity.designer;

public interface IEntityDesignTabPlugin {
}
