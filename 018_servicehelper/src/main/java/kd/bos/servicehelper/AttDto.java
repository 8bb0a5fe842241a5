/*
 * A plain serializable bean of ten properties with getters and setters that check and derive
 * nothing, so any property never set stays null. BindingAttachmentInfo groups lists of these by
 * attachment key. Ids and times are all held as text, and only the size is numeric.
 */
package kd.bos.servicehelper;

import java.io.Serializable;

/**
 * One file to bind to a bill: the attachment panel or field key, the file's path and size, and for an
 * attachment field of an entry, the id of the entry row.
 */
public class AttDto implements Serializable {

	/**
	 * Serialized instances carry this fixed version, so changing it or the field layout stops
	 * older serialized forms from being read.
	 */
	private static final long serialVersionUID = 1L;

	private String attKey;
	private String path;
	/**
	 * Boxed Long, so an unknown size stays null rather than reading 0.
	 */
	private Long size;
	private String extName;
	private String fileName;
	private String entryPkId;
	/**
	 * Held as text in whatever format the caller writes, unlike AttachmentDto, which uses a Date.
	 */
	private String createTime;
	private String lastModified;
	private String createUserId;
	private String description;

	public String getAttKey() {
		return attKey;
	}

	public void setAttKey(String attKey) {
		this.attKey = attKey;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEntryPkId() {
		return entryPkId;
	}

	public void setEntryPkId(String entryPkId) {
		this.entryPkId = entryPkId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
