/*
 * Declares no fields, only a serialVersionUID, so an instance serializes with no data.
 */
package kd.bos.entity;

import java.io.Serializable;

/**
 * 多选基础资料已选数据的显示字段设置，随列表显示参数传给选择列表
 */
public class SelectedDisplayField implements Serializable {

	private static final long serialVersionUID = -1893206543378516241L;
}
