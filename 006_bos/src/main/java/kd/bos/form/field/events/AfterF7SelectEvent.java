/*
 * Event passed after an F7 selection. It carries the action ID and current row index, fixed at
 * construction, plus the selected rows, values and display texts, each held in its own collection.
 * The single-item getters return the first element, or null when the collection is empty, and all
 * collections start empty rather than null.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
/**
 * F7选择后事件
 */
public class AfterF7SelectEvent extends EventObject {
	private static final long serialVersionUID = -7549629763767772251L;
	
	private String actionId;
    /**
     * Transient, so Java serialization skips it; it is null until setView is called.
     */
    private transient IFormView view ;
	/**
	 * 用户返回的列表选择行集合
	 */
	private ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
    /**
     * Transient, while inputTexts is not, so Java serialization keeps only the texts.
     */
    private transient List<Object> inputValues = new ArrayList<Object>();
    private List<String> inputTexts = new ArrayList<String>();

    /**
     * Set once by the constructor; there is no setter.
     */
    private int currentRowIndex;

    public AfterF7SelectEvent(Object source, String actionId, int currentRowIndex) {
        super(source);
        this.actionId = actionId;
        this.currentRowIndex = currentRowIndex;
    }
    
    @KSMethod
    public int getCurrentRowIndex(){
    	return currentRowIndex;
    }

    @KSMethod
    public String getActionId() {
        return actionId;
    }

    /**
     * 获取选择的列表对象
     *
     * @return
     */

    @KSMethod
    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    /**
     * Stores the given collection itself; getListSelectedRow then reads its first row.
     */
    public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    /**
     * 获取选择的列表第一行
     *
     * @return
     */
    @KSMethod
    public ListSelectedRow getListSelectedRow() {
        // Returns the first row only; an empty collection gives null instead of an index error.
        if (!listSelectedRowCollection.isEmpty()) {
            return listSelectedRowCollection.get(0);
        }
        return null;
    }

    /**
     * 获取选择的数据集合
     *
     * @return
     */
    @KSMethod
    public List<Object> getInputValues() {
        return inputValues;
    }

    public void setInputValues(List<Object> inputValues) {
        this.inputValues = inputValues;
    }

    /**
     * 获取选择的数据第一条数据
     *
     * @return
     */
    @KSMethod
    public Object getInputValue() {
        // For example, values 5 and 7 give 5, and an empty list gives null.
        if (!inputValues.isEmpty()) {
            return inputValues.get(0);
        }
        return null;
    }


    /**
     * 获取选择的显示名称集合
     *
     * @return
     */
    @KSMethod
    public List<String> getInputTexts() {
        return inputTexts;
    }

    public void setInputTexts(List<String> inputTexts) {
        this.inputTexts = inputTexts;
    }

    /**
     * 获取选择的显示名称第一条数据
     *
     * @return
     */
    @KSMethod
    public String getInputText() {
        if (!inputTexts.isEmpty()) {
            return inputTexts.get(0);
        }
        return null;
    }

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}
    
}
