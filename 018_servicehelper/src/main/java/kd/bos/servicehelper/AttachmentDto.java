/*
 * A plain serializable bean whose setters store values unchecked and whose getters return them as
 * stored. Compared with AttDto, it holds the creation time as a Date, the size as a primitive int
 * and the key as an untyped Object.
 */
package kd.bos.servicehelper;

import java.io.Serializable;
import java.util.Date;
import kd.bos.mservice.attachment.AttachmentType;

/**
 * An attachment as a service reports it: its key, where it hangs (panel or field, entity, bill), its
 * file, and who made it when.
 */
public class AttachmentDto implements Serializable {

	/**
	 * Serialized instances carry this fixed version, so changing it or the field layout stops
	 * older serialized forms from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object, so the key keeps whatever Java type the attachment store gives it.
	 */
	private Object attPk;
	private AttachmentType attachmentType;
	private String entityNum;
	private String billPkId;
	private Date createTime;
	private String filename;
	/**
	 * A primitive int reads 0 when never set, and it holds sizes only up to Integer.MAX_VALUE
	 * bytes.
	 */
	private int size;
	private String createUserId;
	private String resourcePath;

	public Object getAttPk() {
		return attPk;
	}

	public void setAttPk(Object attPk) {
		this.attPk = attPk;
	}

	public AttachmentType getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(AttachmentType attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getEntityNum() {
		return entityNum;
	}

	public void setEntityNum(String entityNum) {
		this.entityNum = entityNum;
	}

	public String getBillPkId() {
		return billPkId;
	}

	public void setBillPkId(String billPkId) {
		this.billPkId = billPkId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
}
