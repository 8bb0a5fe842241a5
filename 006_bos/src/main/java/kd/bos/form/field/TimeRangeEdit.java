/*
 * Time-range field backed by two model fields, a start and an end, whose keys are set through the
 * property setters. The client exchanges the range as one "start, end" string of integers, with -1
 * for a missing side. postBack splits that string into the two fields, and bindData joins them
 * back and pushes the string to the client. An allowBindData flag makes bindData do nothing while
 * postBack writes the start field, unless only the start changed. getDefaultFilters builds a start
 * and end filter pair for header fields and none for entry fields.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.EntryGrid;

public class TimeRangeEdit extends FieldEdit {
    private String startDateFieldKey;
    private String endDateFieldKey;

    /**
     * Compare codes placed in the start and end default filters respectively.
     */
    private String aboveEqual = "39";
    private String belowEqual = "16";
	String fmtString = "HH:mm:ss";
	/**
	 * True except during the start-field write inside postBack; while it is false, bindData
	 * returns at once.
	 */
	private boolean allowBindData = true;

    public TimeRangeEdit() {
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        int startTime = -1, endTime = -1;
        if (value != null) {
            // All whitespace is removed before splitting, so " 3600 , 7200 " gives 3600 and 7200.
            // Any count of parts other than two leaves both at -1, and a non-numeric part makes
            // parseInt throw.
            String[] strs = value.toString().replaceAll("\\s*", "").split(",");
            if (strs.length == 2) {
                startTime = Integer.parseInt(strs[0]);
                endTime = Integer.parseInt(strs[1]);
            }
        }

        IDataModel dataModel = this.view.getModel();
        IDataEntityProperty startTimeProp = dataModel.getProperty(startDateFieldKey);
        IDataEntityProperty endTimeProp = dataModel.getProperty(endDateFieldKey);
        
        
        
        Object oldStartTimeValue, oldEndTimeValue;
        // Old values are read from the entry row's local storage when an entry key is set,
        // otherwise from the header entity.
        if(StringUtils.isNotBlank(getEntryKey())){
        	DynamicObject rowDynamicObject = dataModel.getEntryRowEntity(getEntryKey(), rowIndex);
        	oldStartTimeValue = rowDynamicObject.getDataStorage().getLocalValue(startTimeProp);
            oldEndTimeValue = rowDynamicObject.getDataStorage().getLocalValue(endTimeProp);
        } else {
        	oldStartTimeValue = dataModel.getDataEntity().getDataStorage().getLocalValue(startTimeProp);
            oldEndTimeValue = dataModel.getDataEntity().getDataStorage().getLocalValue(endTimeProp);
        }
        
        //只有在开始时间变化，结束时间没变化时（这种情况单据头已经变化，单据体未变化），单据体才不回写单据头
        boolean isOnlyStartTimeChanged = !isValueEquals(oldStartTimeValue, startTime) && isValueEquals(oldEndTimeValue, endTime);
        // For example, with an old range of 3600 and 7200 and a posted "1800,7200", only the start
        // changed, so binding stays on; in every other case it is off for the start write and
        // turned back on before the end write.
        if(!isOnlyStartTimeChanged){
        	setAllowBindData(false);
        }
        dataModel.setValue(getStartDateFieldKey(), startTime, rowIndex, parentRowIndex);
        setAllowBindData(true);
        String endTimeFildKey=getEndDateFieldKey();
      	dataModel.setValue(endTimeFildKey, endTime, rowIndex, parentRowIndex);
    }
    
    /**
     * Null-safe equality. Because the posted times are boxed Integers, an old value of another
     * numeric type, such as Long, compares unequal.
     */
    private boolean isValueEquals(Object v1, Object v2){
    	if(v1 == null && v2 == null){
    		return true;
    	}
    	if(v1 == null){
    		return false;
    	}
    	return v1.equals(v2);
    }
    
    private void setAllowBindData(boolean allowBindData){
    	this.allowBindData = allowBindData;
    }
    
    private boolean isAllowBindData(){
    	return this.allowBindData;
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object startTime = getBindingValue(this.startDateFieldKey, bctx);
        Object endTime = getBindingValue(this.endDateFieldKey, bctx);
        return getValue(startTime, endTime);
    }

    /**
     * Reads the field's value from the binding context's entity through the model property for
     * that key.
     */
    public Object getBindingValue(String fieldkey, BindingContext bctx) {
        IDataEntityProperty prop = null;
        IDataModel dataModel = this.view.getService(IDataModel.class);
        prop = dataModel.getProperty(fieldkey);
        return prop.getValue(bctx.getDataEntity());
    }

    @Override
    public void bindData(BindingContext bctx) {
    	if(!isAllowBindData()){
    		return;
    	}
        Object startTime = getBindingValue(this.getStartDateFieldKey(), bctx);
        Object endTime = getBindingValue(this.getEndDateFieldKey(), bctx);
        // Pushes the joined range to the client, then queues a client action "u" that carries this
        // field's key.
        setValue(getValue(startTime, endTime), bctx.getRowIndex());
        Map<String, Object> meta = new HashMap<>();
        meta.put("k", this.getFieldKey());
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.addAction("u", meta);
    }

        /**
         * Entry fields update the grid cell at the given row, with the grid found by the entry key
         * or else by the property's parent name; header fields set the client property "v".
         */
        private void setValue(Object v, int row) {
        IDataModel dataModel = this.view.getService(IDataModel.class);
        IDataEntityProperty prop = dataModel.getProperty(getStartDateFieldKey());
        if (prop.getParent() instanceof EntryType) {
            EntryGrid grid;
            if (getEntryKey() != null) {
                grid = (EntryGrid) this.view.getControl(getEntryKey());
            } else {
                grid = (EntryGrid) this.view.getControl(prop.getParent().getName());
            }
            this.clientViewProxy.setEntryFieldValue(grid, this.getFieldKey(), row, v);
        } else {
            this.clientViewProxy.setFieldProperty(this.getKey(), "v", v);
        }
    }

    /**
     * For example, 3600 and null give "3600, -1"; postBack strips the space, so the string
     * round-trips.
     */
    private String getValue(Object startTime, Object endTime) {
        StringBuilder value = new StringBuilder();
        if (startTime == null) {
            value.append("-1");
        } else {
            value.append(String.valueOf(startTime));
        }
        value.append(", ");

        if (endTime == null) {
            value.append("-1");
        } else {
            value.append(String.valueOf(endTime));
        }

        return value.toString();
    }

    @SimplePropertyAttribute(
            name = "StartDateFieldKey"
    )
    public String getStartDateFieldKey() {
        return this.startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    @SimplePropertyAttribute(
            name = "EndDateFieldKey"
    )
    public String getEndDateFieldKey() {
        return this.endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    /**
     * Resolved on first call from the start field, or from the end field when the start key is
     * blank, and cached; returns null when no view is set.
     */
    @Override
    public IDataEntityProperty getProperty() {
        if (this.view == null)
            return null;
        if (this.prop == null) {
            if (StringUtils.isNotBlank(getStartDateFieldKey()))
                this.prop = this.view.getService(IDataModel.class).getProperty(getStartDateFieldKey());
            else if (StringUtils.isNotBlank(getEndDateFieldKey())) {
                this.prop = this.view.getService(IDataModel.class).getProperty(getEndDateFieldKey());
            }
        }
        return this.prop;
    }

    @Override
    public List<Map<String, List<Object>>> getDefaultFilters() {
        List<Map<String, List<Object>>> defaultFilterList = new ArrayList<>();
        IDataEntityProperty prop = getModel().getProperty(startDateFieldKey);
        // A start field inside an entry yields an empty filter list.
        if (prop.getParent() instanceof EntryType) {
            return defaultFilterList;
        }
        Map<String, List<Object>> startCommonFilter = new HashMap<>();
        List<Object> compareList = new ArrayList<>();
        compareList.add(aboveEqual);
        List<Object> nameList = new ArrayList<>();
        nameList.add(startDateFieldKey);
        List<Object> valueList = new ArrayList<>();
        // The filter values are the current model values of the start and end fields.
        valueList.add(getModel().getValue(startDateFieldKey));
        startCommonFilter.put("FieldName", nameList);
        startCommonFilter.put("Value", valueList);
        startCommonFilter.put("Compare", compareList);
        defaultFilterList.add(startCommonFilter);

        Map<String, List<Object>> endCommonFilter = new HashMap<>();
        compareList = new ArrayList<>();
        compareList.add(belowEqual);
        nameList = new ArrayList<>();
        nameList.add(endDateFieldKey);
        valueList = new ArrayList<>();
        valueList.add(getModel().getValue(endDateFieldKey));
        endCommonFilter.put("FieldName", nameList);
        endCommonFilter.put("Value", valueList);
        endCommonFilter.put("Compare", compareList);
        defaultFilterList.add(endCommonFilter);
        return defaultFilterList;
    }
}
