// Stand-in for the platform's OrgTreeParam: which node of which organisation view to show.
package kd.bos.org.model;

public class OrgTreeParam {

	private String viewNumber;
	private long id;
	private OrgTreeBuildType treeBuildType;

	public String getViewNumber() {
		return viewNumber;
	}

	public void setViewNumber(String viewNumber) {
		this.viewNumber = viewNumber;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public OrgTreeBuildType getTreeBuildType() {
		return treeBuildType;
	}

	public void setTreeBuildType(OrgTreeBuildType treeBuildType) {
		this.treeBuildType = treeBuildType;
	}
}
