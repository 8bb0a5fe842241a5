/*
 * Models a string-valued dropdown field whose options are a list of ValueMapItem entries, each
 * holding a stored value, a display name and an image key. The field is stored as VARCHAR and read
 * as a Java String. Lookups by stored value go through a map that is built from the item list on
 * the first lookup. That map serves the display methods, which turn a stored value into its name
 * text or image key. The class also builds the list column descriptor and adds the combo-specific
 * keys to the entity tree node.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ComboPropShowStyle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 下拉框属性对象
 */
@KSObject
public class ComboProp extends FieldProp {

    private static final long serialVersionUID = -7314462680658131362L;

    private int showStyle;

    private boolean editable;

    private boolean comboValueCheck;

    /**
     * Option order follows this list, and the setter replaces the list object outright.
     */
    private List<ValueMapItem> comboItems = new ArrayList<>();

    /**
     * 按下拉项值缓存的下拉项，首次查找时构建
     */
    private Map<String, ValueMapItem> valueMapItems = new HashMap<>();

    public ComboProp() {
        this.filterControlType = "enum";
        this.compareGroupID = "10,11";
        this.defaultCompareTypeId = "105";
        this.defaultMultiCompareTypeId = "17";
    }

    @Override
    public int getDbType() {
        return Types.VARCHAR;
    }

    /**
     * @see IDataEntityProperty#getPropertyType()
     */
    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    /**
     * 配置属性 显示风格
     */
    @KSMethod
    @SimplePropertyAttribute
    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @SimplePropertyAttribute(name = "Editable")
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @SimplePropertyAttribute(name = "ComboValueCheck")
    public boolean isComboValueCheck() {
        return comboValueCheck;
    }

    public void setComboValueCheck(boolean comboValueCheck) {
        this.comboValueCheck = comboValueCheck;
    }

    /**
     * 配置属性 下拉项集合
     */
    @KSMethod
    @CollectionPropertyAttribute(name = "ComboItems", collectionItemPropertyType = ValueMapItem.class)
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    @KSMethod
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean isEmptyItems() {
        return this.getComboItems().isEmpty();
    }

    @SuppressWarnings("rawtypes")
    @KSMethod
    public boolean isExistItem(String name) {
        for (ValueMapItem item : this.getComboItems()) {
            // The match ignores case, while getValueMapItemByName needs an exact key. A name of
            // "a" against an item valued "A" is found here, yet getItemByName("a") returns "".
            if (StringUtils.equalsIgnoreCase(name, item.getValue())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    protected ValueMapItem getValueMapItemByName(String name) {
        // The map is filled only while it is empty and items exist, so later lookups read the
        // items as they stood at the first lookup.
        if (valueMapItems.isEmpty() && !comboItems.isEmpty()) {
            for (ValueMapItem valueMapItem : comboItems) {
                // If two items share a value, put keeps the later one. With items [A→x, A→y], "A"
                // resolves to y.
                valueMapItems.put(valueMapItem.getValue(), valueMapItem);
            }
        }
        return valueMapItems.get(name);
    }

    @SuppressWarnings("rawtypes")
    @KSMethod
    public Object getItemByNameAndShowStyle(String name, int showStyleId) {
        ValueMapItem valueMapItem = getValueMapItemByName(name);
        if (valueMapItem == null) {
            // An unknown value gives an empty string, not null, whatever the style.
            return "";
        }

        // Only the image style returns the image key. Any other style id falls through to the name
        // text.
        if (showStyleId == ComboPropShowStyle.Img.getValue()) {
            return valueMapItem.getImageKey();
        }
        return valueMapItem.getName().toString();
    }

    @SuppressWarnings({"rawtypes"})
    @KSMethod
    public String getItemByName(String name) {
        ValueMapItem valueMapItem = getValueMapItemByName(name);
        if (valueMapItem == null) {
            return "";
        }
        return valueMapItem.getName().toString();
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        ComboColumnDesc cb = new ComboColumnDesc(col.getKey(), this, col.getFieldProp());
        // The column takes its show style from the list field, not from this property's showStyle.
        cb.setShowStyle(col.getShowStyle());
        return cb;
    }

    @Override
    public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
        // The put calls below override any of the same keys that the parent's node map already
        // holds.
        Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);

        col.put("CommonFilterApType", "CommonFilterColumnAp");
        col.put("SchemeFilterApType", "SchemeComboFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonFilterColumnAp");
        col.put("Type", "ComboListColumnAp");
        col.put("IsMulti", Boolean.valueOf(true));
        col.put("Custom", Boolean.valueOf(false));
        return col;
    }

    /**
     * 基础资料代理属性的展示值
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getBasePropDisplayValue(Object basedataObj) {
        // String.valueOf turns a null raw value into "null". That text resolves to "" unless some
        // item has that exact value.
        return getItemByName(String.valueOf(this.getValueFast(basedataObj)));
    }

    @Override
    public String getClientType() {
        return "combo";
    }

    /**
     * Returns a fixed 4, whatever the lengths of the item values.
     */
    public long getEstimatedLen() {
        return 4;
    }
}
