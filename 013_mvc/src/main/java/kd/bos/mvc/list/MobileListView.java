package kd.bos.mvc.list;

import kd.bos.list.IMobileListView;

/**
 * 移动端列表的视图：列表视图，供控件区分移动端列表
 */
public class MobileListView extends ListView implements IMobileListView {
}
