/*
 * Lists on/off features of an entity. The values are distinct powers of two from 1 to 256, so each
 * feature stands for one separate bit of an int.
 */
package kd.bos.entity;

/**
 * 实体属性控制枚举值，用于区分实体开关属性
 *
 */
public enum FeatureOption {
    /**
     * F7批量填充
     */
    F7BatchFill(1),

    /**
     * 是否支持复制
     */
    Copyable(2),
    /**
     * 记录多次录入
     */
    MultiFillable(4),
    /**
     * 是否支持导入
     */
    Importable(8),
    /**
     * 是否支持导出
     */
    Exportable(16),
    /**
     * 是否支持查询区或过滤器输入时是否支持输入连续多行
     */
    SeriesNewTote(32),
    /**
     * 是否支持列表栏批量修改
     */
    BulkEditable(64),
    /**
     * 转可消耗
     */
    ConvertTote(128),
    /**
     * 是否支持关联单据跟踪凭证
     */
    Allowvoucher(256);


    private int value;

    private FeatureOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
