package kd.bos.mvc.list;

import kd.bos.filter.FilterModel;

/**
 * 列表过滤面板的模型，即过滤面板的模型（FilterContainer 按此类名创建）
 */
public class ListFilterModel extends FilterModel {
}
