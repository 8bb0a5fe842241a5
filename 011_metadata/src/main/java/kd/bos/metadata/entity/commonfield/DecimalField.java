/*
 * Design-time metadata for a decimal number field. It stores precision, scale, an interval-style
 * data scope, a default, zero display and empty-tip texts, and passes them to a runtime
 * DecimalProp, a client editor map and an entity-tree node. The data scope is a single string such
 * as "[0,100)", and the bound and bracket getters parse it on demand, so changing that one string
 * is enough. The null-enabled flag decides the default: an unset default becomes zero unless nulls
 * are enabled.
 */
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.IUseRegion;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.list.DecimalListColumnAp;

public class DecimalField extends Field<DecimalProp> implements IUseRegion {
    private int precision = 23;
    private int scale = 10;
    /**
     * Interval text such as "(0,100]". A leading ( or [ and a trailing ) or ] mark an exclusive or
     * inclusive bound. Either side of the comma may be empty: "[,100]" yields no minimum.
     */
    private String dataScope;
    private BigDecimal defValue;
    private boolean zeroShow;
    private boolean useRegion;
    private LocaleString emptyText;
    private LocaleString lockedEmptyTip;

    @Override
    protected DecimalProp createDynamicProperty() {
        return new DecimalProp();
    }

    @Override
    protected void setDynamicProperty(DecimalProp prop) {
        super.setDynamicProperty(prop);
        prop.setEnableNull(isEnableNull());
        // With nulls enabled and no default, both default slots are cleared so that a new value
        // starts as null. Otherwise getDefValue has already turned a missing default into zero.
        if (isEnableNull() && StringUtils.isBlank(getDefValue())) {
            prop.setDefValue(null);
            prop.setDefaultValue(null);
        } else {
            prop.setDefValue(getDefValue());
        }
        // When the inherited getControlField returns a field, its key becomes the control property
        // name.
        Field<?> field = getControlField();
        if (field != null) {
            prop.setControlPropName(field.getKey());
        }
        prop.setPrecision(getPrecision());
        prop.setScale(getScale());
        this.setPropDataScope(prop);
        prop.setUseRegion(useRegion);
        prop.setZeroShow(this.isZeroShow());
    }

    /**
     * Parses both bounds before touching the property. For "(0,100]" it sets min 0, max 100 and
     * inclMax true, and leaves inclMin as the property had it. Because min is parsed first, a bad
     * min also skips max, while a good min survives a bad max. The whole scope string is copied
     * whenever either bound exists.
     */
    private void setPropDataScope(DecimalProp prop) {
        String minDataScope = getMinDataScope();
        String maxDataScope = getMaxDataScope();
        BigDecimal min = null;
        BigDecimal max = null;
        try {
            if (StringUtils.isNotBlank(minDataScope)) {
                min = new BigDecimal(minDataScope);
            }
            if (StringUtils.isNotBlank(maxDataScope)) {
                max = new BigDecimal(maxDataScope);
            }
        } catch (Throwable e) {
            // an unparsable bound leaves the scope unset
        }

        if (min != null) {
            prop.setDataScope(getDataScope());
            prop.setMin(min);
            if (StringUtils.equals("[",getMinDataScopeMark())) {
                prop.setInclMin(true);
            }
        }
        if (max != null) {
            prop.setDataScope(getDataScope());
            prop.setMax(max);
            if (StringUtils.equals("]", getMaxDataScopeMark())) {
                prop.setInclMax(true);
            }
        }
    }


    @SimplePropertyAttribute
    @DefaultValueAttribute("23")
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public int getFieldDBType() {
        return 3;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("10")
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @SimplePropertyAttribute(name = "DataScope")
    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    @SimplePropertyAttribute(name = "ZeroShow")
    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    @SimplePropertyAttribute
    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString value) {
        emptyText = value;
    }

    @SimplePropertyAttribute
    public LocaleString getLockedEmptyTip() {
        return lockedEmptyTip;
    }

    public void setLockedEmptyTip(LocaleString lockedEmptyTip) {
        this.lockedEmptyTip = lockedEmptyTip;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new DecimalEdit();
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("type", "number");
        editor.put("nt", "D");
        editor.put("pc", getPrecision());
        editor.put("sc", getScale());
        editor.put("zs", isZeroShow());
        // Unlike setPropDataScope, nothing catches here, so a bound that is not a number throws
        // NumberFormatException out of createEditor.
        String maxString = getMaxDataScope();
        if (!StringUtils.isBlank(maxString)) {
            editor.put("max", new BigDecimal(maxString));
            editor.put("maxm", getMaxDataScopeMark());
        }
        String minString = getMinDataScope();
        if (!StringUtils.isBlank(minString)) {
            editor.put("min", new BigDecimal(minString));
            editor.put("minm", getMinDataScopeMark());
        }
        if (StringUtils.isNotBlank(getEmptyText())) {
            editor.put("emptytip", getEmptyText());
        }
        if (StringUtils.isNotBlank(getLockedEmptyTip())) {
            editor.put("lockedemptytip", getLockedEmptyTip());
        }
        editor.put("roundMethod", "1");
        return editor;
    }

    /**
     * Takes the text after the first comma and cuts it at the first ] or ), so "[0,100)" gives
     * "100". A blank remainder is returned unchanged.
     */
    public String getMaxDataScope() {
        String scope = StringUtils.substringAfter(this.dataScope, ",");
        if (StringUtils.isBlank(scope)) {
            return scope;
        }
        int subIndex = scope.indexOf("]");
        if (subIndex >= 0) {
            scope = scope.substring(0, subIndex);
        }
        subIndex = scope.indexOf(")");
        if (subIndex >= 0) {
            scope = scope.substring(0, subIndex);
        }
        return scope;
    }

    /**
     * Takes the text before the first comma and drops everything up to and including a [ or (, so
     * "[0,100)" gives "0".
     */
    public String getMinDataScope() {
        String scope = StringUtils.substringBefore(this.dataScope, ",");
        if (StringUtils.isBlank(scope))
        {
            return scope;
        }
        int subIndex = scope.indexOf("[");
        if (subIndex >= 0) {
            scope = scope.substring(subIndex + 1);
        }
        subIndex = scope.indexOf("(");
        if (subIndex >= 0) {
            scope = scope.substring(subIndex + 1);
        }
        return scope;
    }

    public String getMaxDataScopeMark() {
        if (StringUtils.isBlank(this.dataScope)) {
            return "";
        }
        if ((!this.dataScope.endsWith(")")) && (!this.dataScope.endsWith("]")))
        {
            return "";
        }
        // Bitwise AND of the two last indexes. When only one bracket kind occurs, the other index
        // is -1, whose bits are all set, so the AND yields the found index: "[0,100)" gives -1 & 6
        // = 6 and the mark ")".
        int lastIndex = this.dataScope.lastIndexOf("]") & this.dataScope.lastIndexOf(")");
        return this.dataScope.substring(lastIndex, lastIndex + 1);
    }

    /**
     * Returns the first character only when it is ( or [, and an empty string otherwise.
     * setPropDataScope treats only "[" as inclusive.
     */
    public String getMinDataScopeMark() {
        if (StringUtils.isBlank(this.dataScope)) {
            return "";
        }
        if ((!this.dataScope.startsWith("(")) && (!this.dataScope.startsWith("["))) {
            return "";
        }
        return this.dataScope.substring(0, 1);
    }

    /**
     * Null when nulls are enabled and no default is set, zero when nulls are disabled and none is
     * set, otherwise the stored value.
     */
    @SimplePropertyAttribute
    public BigDecimal getDefValue() {
        if (isEnableNull() && this.defValue == null) {
            return null;
        }
        return defValue == null ? BigDecimal.ZERO : defValue;
    }

    public void setDefValue(BigDecimal defValue) {
        this.defValue = defValue;
    }

    @Override
    public String getCompareGroupID() {
        return "0,4";
    }


    @Override
    public String getFilterControlType() {
        return "number";
    }

    @Override
    public Map<String, Object> createEntityTreeNode() {
        final Map<String, Object> col = super.createEntityTreeNode();
        col.put("DataType", "decimal");
        col.put("Type", DecimalListColumnAp.class.getSimpleName());
        col.put("ZeroShow", this.isZeroShow());

        // Mirrors setDynamicProperty: the control field's key is written only when such a field
        // exists.
        Field<?> field = getControlField();
        if (field != null) {
            col.put("ControlPropName", field.getKey());
        }
        return col;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    private boolean isNeedFormat = false;
    
    @SimplePropertyAttribute(name = "NeedFormat")
    @DefaultValueAttribute("false")
    public boolean isNeedFormat() {
        return isNeedFormat;
    }

    public void setNeedFormat(boolean isNeedFormat) {
        this.isNeedFormat = isNeedFormat;
    }
}
