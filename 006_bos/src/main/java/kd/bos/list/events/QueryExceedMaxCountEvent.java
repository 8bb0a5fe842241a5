package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.IListModel;

public class QueryExceedMaxCountEvent extends EventObject {

    private static final long serialVersionUID = 2992311102072759685L;

    /**
     * 是否超过最大数量
     */
    private boolean exceedMaxCount;
    /**
     * The model is transient and is not kept across serialization.
     */
    private transient IListModel model;
    private boolean cancel;

    /**
     * 构造函数：
     * @param source 事件源
     */
    public QueryExceedMaxCountEvent(Object source) {
        // The model remains null with this constructor.
        super(source);
    }

    /**
     * 构造函数
     * @param source 显示单据的实例
     * @param model List模型
     */
    public QueryExceedMaxCountEvent(Object source, IListModel model) {
        super(source);
        this.model = model;
    }

    /**
     * 获得是否超过最大条件;
     * @return true：超过了最大条件，false：没有超过最大的条件
     */
    public boolean isExceedMaxCount() {
        return exceedMaxCount;
    }

    /**
     * 设置是否超过最大条件
     * @param exceedMaxCount 是否超过最大条件
     */
    public void setExceedMaxCount(boolean exceedMaxCount) {
        this.exceedMaxCount = exceedMaxCount;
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
}
