/*
 * Decimal input for an exchange rate. It holds, as metadata properties, the keys of the fields it
 * depends on: original currency, target currency, rate type, rate date and quotation. This class
 * only stores those keys for other code to read. It also reports the current entry row of its own
 * field, or -1 when the field sits outside an entry, through getCurrentRowIndex and
 * isEntryProperty.
 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;

/**
 * 汇率输入框
 */
public class ExchangeRateEdit extends DecimalEdit {

    /**
     * 原币字段标识
     */
    private String originalCurrencyFieldKey;

    /**
     * 本位币字段标识
     */
    private String targetCurrencyFieldKey;

    /**
     * 汇率类型字段标识
     */
    private String exRateTypeFieldKey;

    /**
     * 汇率日期字段标识
     */
    private String exRateDateFieldKey;

    /**
     * 汇率报价字段标识
     */
    private String exRateQuotationKey;

    /**
     * 获取原币字段标识
     *
     * @return 原币字段标识
     */
    @SimplePropertyAttribute
    public String getOriginalCurrencyFieldKey() {
        return originalCurrencyFieldKey;
    }

    /**
     * 设置原币字段标识
     *
     * @param originalCurrencyFieldKey 原币字段标识
     */
    public void setOriginalCurrencyFieldKey(String originalCurrencyFieldKey) {
        this.originalCurrencyFieldKey = originalCurrencyFieldKey;
    }

    /**
     * 获取本位币字段标识
     *
     * @return 本位币字段标识
     */
    @SimplePropertyAttribute
    public String getTargetCurrencyFieldKey() {
        return targetCurrencyFieldKey;
    }

    /**
     * 设置本位币字段标识
     *
     * @param targetCurrencyFieldKey 本位币字段标识
     */
    public void setTargetCurrencyFieldKey(String targetCurrencyFieldKey) {
        this.targetCurrencyFieldKey = targetCurrencyFieldKey;
    }

    /**
     * 获取汇率类型字段标识
     *
     * @return 汇率类型字段标识
     */
    @SimplePropertyAttribute
    public String getExRateTypeFieldKey() {
        return exRateTypeFieldKey;
    }

    /**
     * 设置汇率类型字段标识
     *
     * @param exRateTypeFieldKey 汇率类型字段标识
     */
    public void setExRateTypeFieldKey(String exRateTypeFieldKey) {
        this.exRateTypeFieldKey = exRateTypeFieldKey;
    }

    /**
     * 获取汇率日期字段标识
     *
     * @return 汇率日期字段标识
     */
    @SimplePropertyAttribute
    public String getExRateDateFieldKey() {
        return exRateDateFieldKey;
    }

    /**
     * 设置汇率日期字段标识
     *
     * @param exRateDateFieldKey 汇率日期字段标识
     */
    public void setExRateDateFieldKey(String exRateDateFieldKey) {
        this.exRateDateFieldKey = exRateDateFieldKey;
    }

    /**
     * 获取汇率报价字段标识
     *
     * @return 汇率报价字段标识
     */
    @SimplePropertyAttribute
    public String getExRateQuotationKey() {
        return exRateQuotationKey;
    }

    /**
     * 设置汇率报价字段标识
     *
     * @param exRateQuotationKey 汇率报价字段标识
     */
    public void setExRateQuotationKey(String exRateQuotationKey) {
        this.exRateQuotationKey = exRateQuotationKey;
    }


    /**
     * Returns the current row of the entry that owns this field, or -1 for a field outside an
     * entry. Callers can use the -1 to tell header fields apart before reading row-indexed values.
     */
    public int getCurrentRowIndex(){
        int rowIndex = -1;
        // The entry name comes from the property's parent type, the same type isEntryProperty has
        // just checked.
        if (isEntryProperty(getProperty())){
            rowIndex = getModel().getEntryCurrentRowIndex(getProperty().getParent().getName());
        }
        return rowIndex;
    }

    /**
     * 判断是否为分录字段
     *
     * @param property 待判断的实体属性
     * @return 是否为分录字段：true为分录字段，false为非分录字段
     */
    protected boolean isEntryProperty(IDataEntityProperty property) {
        // Only the direct parent type is checked; any parent that is not an EntryType, including
        // the form's own entity type, gives false.
        IDataEntityType propParentType = property.getParent();
        if (propParentType instanceof EntryType) {
            return true;
        }
        return false;
    }
}
