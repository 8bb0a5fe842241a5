package kd.bos.form.field.events;

/**
 * MU公共过滤方便下级页面使用属性
 */
public enum BasedataControllerSourceEnum {
    /**
     * LIST列表
     */
    LIST,
    /**
     * F7选择,新增RowIndex的过滤使用
     */
    F7,
    /**
     * 模糊查询
     */
    FUZZY,
    /**
     * 没有表格控件的
     */
    COMMON,
    /**
     * 树控件过滤
     */
    TREE,
    /**
     * 方案过滤
     */
    SCHEME

    

}
