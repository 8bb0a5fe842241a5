/*
 * Kinds of event passed to property editors through EntityPropEditorEvent.
 */
package kd.bos.newdevportal.entity.designer;

public enum EntityPropEditorEventType {
	RegisterCtlListener
	, EditorClick
	, CloseCallBack
	, PropertyChange
	, BindData
	, CreateEditorMeta
}
