/*
 * Describes an operation column in an entry grid and produces the column descriptor the client
 * uses, with an embedded editor listing the column's operation items. Unlike the other controls
 * here, it builds its map from an empty HashMap instead of extending the inherited control map.
 * When runtime properties are copied, the same item list is handed to the OperationColumn.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.metadata.form.ContainerAp;

/**
 * 健全分录操作列属性定义
 */
public class OperationColumnAp extends ContainerAp<OperationColumn> {

    /**
     * Sent to the client as showType inside the editor map, not at the column level.
     */
    private int operationColumnShowStyle;

    @SimplePropertyAttribute
    public int getOperationColumnShowStyle() {
        return operationColumnShowStyle;
    }

    public void setOperationColumnShowStyle(int showStyle) {
        this.operationColumnShowStyle = showStyle;
    }

    private List<OperationColItem> operationColItems = new ArrayList<>();

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> col = new HashMap<>();
        col.put("dataIndex", getKey());
        col.put("editor", createEditor());
        col.put("header", getName());
        col.put("vi", getVisibleValue());
        col.put("type", "operate" );

        // Optional styling keys appear only when they differ from the defaults: a null width, the
        // text alignment "default", font size 12 and blank colours all leave their keys out.
        if (getWidth()!=null) col.put("w", getWidth());
        if (!("default".equals(getTextAlign()))) col.put("text-align", getTextAlign());
        if (getFontSize() != 12) col.put("fs", getFontSize());
        if (StringUtils.isNotBlank(getForeColor())) col.put("fc", getForeColor());
        if (StringUtils.isNotBlank(getBackColor())) col.put("bc", getBackColor());
        return col;
    }

    private Map<String, Object> createEditor() {
        Map<String, Object> editor = new HashMap<>();
        editor.put("type", "operate");
        List<Map<String, Object>> items = new ArrayList<>();
        // Each item serializes itself in list order, so the order of operationColItems is the
        // order of operations the client receives.
        for (OperationColItem item : operationColItems) {
            items.add(item.createControl());
        }
        editor.put("opr", items);
        editor.put("showType",this.getOperationColumnShowStyle());
        return editor;
    }


    @Override
    protected OperationColumn createRuntimeControl() {
        return new OperationColumn();
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl) {
        super.setRuntimeSimpleProperties(ctl);
        // The cast relies on the control having come from createRuntimeControl, which returns an
        // OperationColumn.
        OperationColumn operationColumn = (OperationColumn) ctl;
        // The metadata's own list object is passed to the runtime column.
        operationColumn.setOperationColItems(this.operationColItems);
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = OperationColItem.class)
    public List<OperationColItem> getOperationColItems() {
        return operationColItems;
    }

    public void setOperationColItems(List<OperationColItem> operationColItems) {
        this.operationColItems = operationColItems;
    }
}
