/*
 * Lists the kinds of parameter cache, each carrying a lower-case type string returned by getType.
 */
package kd.bos.param;

/**
 * 参数缓存的类别：公共参数、应用参数、按组织批量读取的应用参数
 */
public enum ParameterType {

	Public("public"), App("app"), AppBatch("appbatch");

	private final String type;

	ParameterType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
