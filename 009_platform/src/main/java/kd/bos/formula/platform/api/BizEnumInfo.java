/*
 * A serializable type that holds no state; it declares only its version id.
 */
package kd.bos.formula.platform.api;

import java.io.Serializable;

/**
 * 业务枚举的转换信息：公式设计器在别名文本与脚本之间转换时使用（设计器目前不加载任何枚举）
 */
public class BizEnumInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
