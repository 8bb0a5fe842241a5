package kd.bos.form.control;

import kd.bos.script.annotations.KSObject;

/**
 * 单据头附加的分录表格
 * 
 * 此表格与主页签EntryGrid的区别为：SubEntryGrid表格的数据多为自定义数据，开发者自行维护添加数据、保存数据
 */
@KSObject
public class SubEntryGrid extends EntryGrid {

}
