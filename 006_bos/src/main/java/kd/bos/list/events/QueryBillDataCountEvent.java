package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

/**
 * 查询单据数据条数事件
 */
public class QueryBillDataCountEvent extends EventObject {

    private static final long serialVersionUID = 453862053057945372L;
    /**
     * 数据库查询到的数据条数
     */
    private int billDataCount;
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
     * @return 数据库查询到的数据条数
     */
    public int getBillDataCount() {
        return this.billDataCount;
    }

    /**
     * 设置实际查询到的数据条数
     * @param billDataCount 数据库查询到的数据条数
     */
    public void setBillDataCount(int billDataCount) {
        this.billDataCount = billDataCount;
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
     * 设置是否取消后续操作的属性
     * @param cancel 属性
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * 构造函数：
     * @param source 事件源
     */
    public QueryBillDataCountEvent(Object source) {
        // This constructor leaves model null, so handlers must check it before use.
        super(source);
    }

    /**
     * 构造函数
     * @param source 显示单据的实例
     * @param model List模型
     */
    public QueryBillDataCountEvent(Object source, IListModel model) {
        super(source);
        this.model = model;
    }
}
