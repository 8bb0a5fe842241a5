/*
 * Editor that keeps every base default, so createEditorMeta returns an empty map.
 */
package kd.bos.newdevportal.entity.designer.propedit;

public class BorderPropEditor extends AbstractPropEditor{
	}
