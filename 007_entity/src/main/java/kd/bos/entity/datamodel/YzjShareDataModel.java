package kd.bos.entity.datamodel;

import java.util.List;

/**
 * What a form plug-in puts in the page cache to share a bill into a chat: the title, text and
 * link of the message, the chosen receivers, and the bill it tells of.
 */
public class YzjShareDataModel<T> {

	private String title;

	private String content;

	private String webpageUrl;

	private String cellContent;

	private List<String> selected;

	private String formid;

	private String pkId;

	private String callBackUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getcontent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWebpageUrl() {
		return webpageUrl;
	}

	public void setWebpageUrl(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}

	public String getCellContent() {
		return cellContent;
	}

	public void setCellContent(String cellContent) {
		this.cellContent = cellContent;
	}

	public List<String> getSelected() {
		return selected;
	}

	public void setSelected(List<String> selected) {
		this.selected = selected;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}
}
