package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * 查询列表总数据条数事件
 */
public class QueryRealCountEvent extends EventObject {

    private static final long serialVersionUID = 2229139878815666049L;
    /**
     * 总的数据条数
     */
    private int realcount;
    /**
     * 模型
     */
    private transient IListModel model;
    /**
     * 取消后续执行
     */
    private boolean cancel;

    /**
     * 获得实际查询到的数据条数
     * @return
     */
    public int getRealcount() {
        return this.realcount;
    }

    /**
     * 设置列表界面总的数据条数
     * @param count 列表界面总的数据条数
     */
    public void setRealcount(int count) {
        this.realcount = count;
    }

    /**
     * 获得List模型
     * @return
     */
    public IListModel getModel() {
        return model;
    }

    /**
     * 设置List模型
     * @param model List模型
     */
    public void setModel(IListModel model) {
        this.model = model;
    }

    /**
     * 获取是否取消后续操作
     * @return
     */
    public boolean isCancel() {
        return cancel;
    }

    /**
     * 设置是否取消后续操作
     * @param cancel 是否取消后续操作
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * 构造函数：
     * @param source 事件源
     */
    public QueryRealCountEvent(Object source) {
        // The model remains null with this constructor.
        super(source);
    }

    /**
     * 构造函数
     * @param source 显示单据的实例
     * @param model List模型
     */
    public QueryRealCountEvent(Object source, IListModel model) {
        super(source);
        this.model = model;
    }
}
