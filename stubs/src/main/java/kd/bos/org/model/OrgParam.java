// Stand-in for the platform's OrgParam: one organisation to add or change in an organisation view.
package kd.bos.org.model;

public class OrgParam {

	private long id;
	private String number;
	private String name;
	private long parentId;
	private String viewNumber;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/** The view (organisation function) the organisation is placed in; "01" (administrative) when none. */
	public String getViewNumber() {
		return viewNumber;
	}

	public void setViewNumber(String viewNumber) {
		this.viewNumber = viewNumber;
	}
}
