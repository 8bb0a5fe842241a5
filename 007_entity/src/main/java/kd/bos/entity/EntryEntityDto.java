/*
 * Carries one entity of a bill, either the header or an entry, to the UI as a mutable holder.
 * Identity rests on the key alone, so an instance built from just a key equals a fully filled one
 * and can find it in a set, a map or a list lookup.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 单据的一个实体（单据头或分录）给界面的信息：标识、名称、上级实体、主键字段、是否不存储、是否选中
 */
public class EntryEntityDto {

	/**
	 * The only value fixed at construction and with no setter; equality and hashing depend on it
	 * alone.
	 */
	private String key;
	private LocaleString name;
	private String parentKey;
	private String pkFieldName;
	private boolean dbIgnore;
	private boolean selected;

	/**
	 * The entity of the given key, as a key to look an entity up by.
	 */
	public EntryEntityDto(String key) {
		this.key = key;
	}

	public EntryEntityDto(String key, LocaleString name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * 上级实体的标识；单据头为空串
	 */
	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	/**
	 * 主键字段全名，如entryentity.id
	 */
	public String getPkFieldName() {
		return pkFieldName;
	}

	public void setPkFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}

	public boolean isDBIgnore() {
		return dbIgnore;
	}

	public void setDBIgnore(boolean dbIgnore) {
		this.dbIgnore = dbIgnore;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Two entities are the same when their keys are.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof EntryEntityDto && java.util.Objects.equals(key, ((EntryEntityDto) obj).key);
	}

	@Override
	public int hashCode() {
		// A null key hashes to 0, which matches equals, where two null-key instances are equal
		// through Objects.equals.
		return key == null ? 0 : key.hashCode();
	}
}
