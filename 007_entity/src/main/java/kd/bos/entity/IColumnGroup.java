/*
 * Header group whose children come back as a raw, untyped list.
 */
package kd.bos.entity;

import java.util.List;

/**
 * 列组：表头中合并显示的一组列
 */
public interface IColumnGroup extends IBaseColumn {

	@SuppressWarnings("rawtypes")
	List getChildren();
}
