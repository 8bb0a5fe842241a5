package kd.bos.entity.datamodel;

import java.util.Objects;

import kd.bos.entity.BasedataEntityType;

/**
 * A base data value to look up, as an import or a web API gives it: the field it is for, the
 * base data entity, the organisation it must be used in, and the property and value it is
 * searched by. Two items are the same lookup when all of these (and the business tag) are equal.
 */
public class BasedataItem {

	private String fieldKey;

	private final String entityNumber;

	private final BasedataEntityType refBDType;

	private final Long orgId;

	private final String searchKey;

	private String searchValue;

	private String bizTag;

	public BasedataItem(String fieldKey, String entityNumber, BasedataEntityType refBDType, Long orgId,
			String searchKey, String searchValue) {
		this(fieldKey, entityNumber, refBDType, orgId, searchKey, searchValue, null);
	}

	public BasedataItem(String fieldKey, String entityNumber, BasedataEntityType refBDType, Long orgId,
			String searchKey, String searchValue, String bizTag) {
		this.fieldKey = fieldKey;
		this.entityNumber = entityNumber;
		this.refBDType = refBDType;
		this.orgId = orgId;
		this.searchKey = searchKey;
		this.searchValue = searchValue;
		this.bizTag = bizTag;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public BasedataEntityType getRefBDType() {
		return refBDType;
	}

	public Long getOrgId() {
		return orgId;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	public String getBizTag() {
		return bizTag;
	}

	/**
	 * Tells lookups of the same value apart by a business mark, such as the group of an
	 * assistant data value.
	 */
	public void setBizTag(String bizTag) {
		this.bizTag = bizTag;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BasedataItem)) {
			return false;
		}
		BasedataItem other = (BasedataItem) obj;
		return Objects.equals(fieldKey, other.fieldKey) && Objects.equals(entityNumber, other.entityNumber)
				&& Objects.equals(orgId, other.orgId) && Objects.equals(searchKey, other.searchKey)
				&& Objects.equals(searchValue, other.searchValue) && Objects.equals(bizTag, other.bizTag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fieldKey, entityNumber, orgId, searchKey, searchValue, bizTag);
	}

	@Override
	public String toString() {
		return entityNumber + "." + searchKey + "=" + searchValue;
	}
}
