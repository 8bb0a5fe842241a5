/*
 * Mutable holder for the values read from a plugin class's annotation; every field starts null or
 * false and is only stored and returned.
 */
package kd.bos.entity.plugin.annotation;

/**
 * 插件类上@Plugin标注的内容
 */
public class AnnotatedPlugin {

	private String name;
	private String description;
	private String category;
	/**
	 * Defaults to false, so methods stay open to override unless this is set.
	 */
	private boolean overrideIgnore;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * 插件的方法是否都不受覆盖
	 */
	public boolean isOverrideIgnore() {
		return overrideIgnore;
	}

	public void setOverrideIgnore(boolean overrideIgnore) {
		this.overrideIgnore = overrideIgnore;
	}
}
