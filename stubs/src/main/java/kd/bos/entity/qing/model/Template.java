// Stand-in for the platform's analysis (Qing) Template: a saved layout of an analysis, as the tool's own text.
package kd.bos.entity.qing.model;

public class Template {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
