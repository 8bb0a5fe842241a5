// Stand-in for the platform's UploadOption: the settings of a file upload dialog, kept with the metadata.
package kd.bos.upload;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class UploadOption {

	private String title;
	private boolean multiple;
	private String suffix;
	private int limitSize;
	private int limitCount;
	private String url;

	@SimplePropertyAttribute
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@SimplePropertyAttribute
	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	@SimplePropertyAttribute
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/** The largest file size; 0 or less for no limit. */
	@SimplePropertyAttribute
	public int getLimitSize() {
		return limitSize;
	}

	public void setLimitSize(int limitSize) {
		this.limitSize = limitSize;
	}

	/** The most files; 0 for no limit. */
	@SimplePropertyAttribute
	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	@SimplePropertyAttribute
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
