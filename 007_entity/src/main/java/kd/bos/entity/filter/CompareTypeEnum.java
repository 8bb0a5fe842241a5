/*
 * Gives code-facing names to compare types; getId returns the string id.
 */
package kd.bos.entity.filter;

/**
 * 代码中按标识使用的比较方式（见filtermetadata.json）
 */
public enum CompareTypeEnum {
	/**
	 * 包含任一（IN）
	 */
	IN("17");

	private final String id;

	CompareTypeEnum(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
