/*
 * Caption-only contract for a header cell; column groups extend it.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 表格的列或列组，引出时按此写表头
 */
public interface IBaseColumn {

	LocaleString getCaption();
}
