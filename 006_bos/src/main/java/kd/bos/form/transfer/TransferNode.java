package kd.bos.form.transfer;

/**
 * 穿梭框节点: an item of a transfer (shuttle) box, by id, with its text and whether it may be moved.
 */
public class TransferNode {

	private String id;

	private String text;

	private Boolean disabled;

	public TransferNode() {
	}

	public TransferNode(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}
}
