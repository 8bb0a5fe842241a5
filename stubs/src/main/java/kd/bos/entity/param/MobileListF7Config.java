// Stand-in for the platform's MobileListF7Config: how a bill's base data is picked on mobile (fields shown, page rows, tree).
package kd.bos.entity.param;

/**
 * The constructor sets only the enabled flag; field names, page rows and modal and tree flags
 * start null, 0 or false.
 */
public class MobileListF7Config {

	private boolean enabled;
	private String primaryField;
	private String secondField;
	private String iconField;
	private boolean showModal;
	private int pageRow;
	private boolean enabledTree;

	public MobileListF7Config(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getPrimaryField() {
		return primaryField;
	}

	public void setPrimaryField(String primaryField) {
		this.primaryField = primaryField;
	}

	public String getSecondField() {
		return secondField;
	}

	public void setSecondField(String secondField) {
		this.secondField = secondField;
	}

	public String getIconField() {
		return iconField;
	}

	public void setIconField(String iconField) {
		this.iconField = iconField;
	}

	public boolean isShowModal() {
		return showModal;
	}

	public void setShowModal(boolean showModal) {
		this.showModal = showModal;
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public boolean isEnabledTree() {
		return enabledTree;
	}

	public void setEnabledTree(boolean enabledTree) {
		this.enabledTree = enabledTree;
	}
}
