// Stand-in for the platform's AttachmentInfo: one attachment handed to the attachment manager services and their plug-ins.
package kd.bos.mservice.attachment;

import java.io.Serializable;
import java.util.Date;

public class AttachmentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attKey;
	private Long attPkId;
	private AttachmentType attSourceType;
	private String entityNum;
	private String billPkId;
	private String client;
	private Date createTime;
	private Date modifyTime;
	private String createUserId;
	private String fileName;
	private String ext;
	private Long fileSize;
	private String mark;
	private String downloadUrl;
	private String previewUrl;

	public String getAttKey() {
		return attKey;
	}

	public void setAttKey(String attKey) {
		this.attKey = attKey;
	}

	public Long getAttPkId() {
		return attPkId;
	}

	public void setAttPkId(Long attPkId) {
		this.attPkId = attPkId;
	}

	public AttachmentType getAttSourceType() {
		return attSourceType;
	}

	public void setAttSourceType(AttachmentType attSourceType) {
		this.attSourceType = attSourceType;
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

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	private boolean visiablePreview = true;
	private boolean visiableDownload = true;
	private boolean visiableDelete = true;
	private boolean visiableRename = true;
	private String hiddenBtn;
	private boolean visible = true;
	private boolean enable = true;

	/** Whether the preview button of the attachment is shown; a manager plug-in may hide it. */
	public boolean isVisiablePreview() {
		return visiablePreview;
	}

	public void setVisiablePreview(boolean visiablePreview) {
		this.visiablePreview = visiablePreview;
	}

	public boolean isVisiableDownload() {
		return visiableDownload;
	}

	public void setVisiableDownload(boolean visiableDownload) {
		this.visiableDownload = visiableDownload;
	}

	public boolean isVisiableDelete() {
		return visiableDelete;
	}

	public void setVisiableDelete(boolean visiableDelete) {
		this.visiableDelete = visiableDelete;
	}

	public boolean isVisiableRename() {
		return visiableRename;
	}

	public void setVisiableRename(boolean visiableRename) {
		this.visiableRename = visiableRename;
	}

	/** The custom buttons hidden on the attachment, as the client names them. */
	public String getHiddenBtn() {
		return hiddenBtn;
	}

	public void setHiddenBtn(String hiddenBtn) {
		this.hiddenBtn = hiddenBtn;
	}

	/** Whether the attachment control is shown at all. */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Whether the attachment control may be used. */
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
