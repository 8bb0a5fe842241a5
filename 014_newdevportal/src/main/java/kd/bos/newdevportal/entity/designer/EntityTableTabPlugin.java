/*
 * Empty, deprecated design-tab plugin that adds nothing to AbstractEntityDesignTabPlugin.
 */
package kd.bos.newdevportal.entity.designer;

@Deprecated
public class EntityTableTabPlugin extends AbstractEntityDesignTabPlugin {
}
