// Stand-in for the platform's PaperSetting: the paper a report is printed to PDF on.
package kd.bos.entity.print;

import java.io.Serializable;

public class PaperSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String paperType = "A4";
	private boolean landscape;

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
}
