/*
 * Event carrying the list show parameter for a base data control, an optional source kind and a
 * list of QFilters that handlers add to. The show parameter is fixed at construction. The source
 * kind is null when the two-argument constructor is used.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * ClassName:BaseDataCustomControllerEvent <br/>
 * Function: 基础资料自定义控制事件. <br/>
 */
public class BaseDataCustomControllerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ListShowParameter listShowParameter;

    private BasedataControllerSourceEnum sourceEnum;

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }
    
    /**
     * Creates a new instance of <code>EventObject</code>.
     *
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter) {
        super(source);
        this.listShowParameter = listShowParameter;
    }

    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter,
        BasedataControllerSourceEnum sourceEnum) {
        super(source);
        this.listShowParameter = listShowParameter;
        this.sourceEnum = sourceEnum;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    /**
     * Starts empty and only grows; getQfilters returns this list itself, so callers can also
     * change it directly.
     */
    private List<QFilter> qfilters = new ArrayList<QFilter>();

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    /**
     * Appends every element; a null list throws NullPointerException, while addQFilter stores a
     * null filter as is.
     */
    public void addQFilters(List<QFilter> qfilters) {
        this.qfilters.addAll(qfilters);
    }

    public void addQFilter(QFilter qfilter) {
        this.qfilters.add(qfilter);
    }

}
