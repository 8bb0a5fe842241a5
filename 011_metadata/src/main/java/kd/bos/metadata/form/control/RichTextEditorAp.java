/*
 * Holds rich text editor settings and converts them into a compact client map in which each flag
 * or style appears only when it differs from its zero, false or empty state. Only the
 * content-encode flag is also copied onto the runtime RichTextEditor. Toolbar items are kept in an
 * insertion-ordered map subclass whose string form is JSON.
 */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.RichTextEditor;
import kd.bos.metadata.form.ControlAp;
import kd.bos.script.annotations.KSObject;

/**
 * @desc 富文本编辑器控件属性定义
 */
@KSObject(name = "RichTextEditorAp")
public class RichTextEditorAp extends ControlAp<RichTextEditor> {

    public RichTextEditorAp() {

    }

    private int richTextEditorStyle;

    private boolean autoSave;

    private boolean contentEncode;

    private boolean lockPrintable;

    /**
     * Starts as an empty ToolbarItems, so createControl leaves toolbarItems out until entries are
     * added; it can also become null through setToolbarItems(null).
     */
    private Map<String, Object> toolbarItems = new ToolbarItems();

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "richtexteditor");
        // Keys are written only for non-default values: a style of 0 or less, false flags, and a
        // null or empty toolbar map all leave their keys absent.
        if(richTextEditorStyle > 0) ctl.put("rtes", richTextEditorStyle);
        if(autoSave) ctl.put("autosave", autoSave);
        if(isContentEncode()) ctl.put("contentencode", isContentEncode());
        if(isLockPrintable()) ctl.put("ilp", isLockPrintable());
        if(getToolbarItems() != null && getToolbarItems().size() > 0) ctl.put("toolbarItems", getToolbarItems());
        return ctl;
    }

    @Override
    protected RichTextEditor createRuntimeControl() {
        RichTextEditor editor = new RichTextEditor();
        // contentEncode is the only setting applied to the runtime editor here, so the server side
        // encodes content the same way the metadata declares.
        editor.setContentEncode(isContentEncode());
        return editor;
    }

    @SimplePropertyAttribute (name = "RichTextEditorStyle")
    public int getRichTextEditorStyle() {
        return richTextEditorStyle;
    }

    public void setRichTextEditorStyle(int richTextEditorStyle) {
        this.richTextEditorStyle = richTextEditorStyle;
    }

    @SimplePropertyAttribute (name = "AutoSave")
    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    @SimplePropertyAttribute (name = "ContentEncode")
    public boolean isContentEncode() {
        return contentEncode;
    }

    public void setContentEncode(boolean contentEncode) {
        this.contentEncode = contentEncode;
    }

    @SimplePropertyAttribute (name = "LockPrintable")
    public boolean isLockPrintable() {
        return lockPrintable;
    }

    public void setLockPrintable(boolean lockPrintable) {
        this.lockPrintable = lockPrintable;
    }

    @SimplePropertyAttribute (name = "ToolbarItems")
    public Map<String, Object> getToolbarItems() {
        return toolbarItems;
    }

    public void setToolbarItems(Map<String, Object> toolbarItems) {
        // A null argument clears the field rather than storing an empty map; the null check in
        // createControl covers this state.
        if (toolbarItems == null) {
            this.toolbarItems = null;
            return;
        }

        // Entries are copied into a fresh ToolbarItems so that any non-null value has the JSON
        // toString; the copy is shallow, so nested values stay shared with the caller's map.
        ToolbarItems tools = new ToolbarItems();
        tools.putAll(toolbarItems);
        this.toolbarItems = tools;
    }

    /**
     * LinkedHashMap keeps toolbar entries in insertion order; as a non-static inner class, each
     * instance also refers to its enclosing editor metadata.
     */
    class ToolbarItems extends LinkedHashMap{

        @Override
        public String toString() {
            return SerializationUtils.toJsonString(this);
        }
    }
}
