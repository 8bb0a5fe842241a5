// Stand-in for the platform's OrgTreeBuildType: how an organisation tree is built for display.
package kd.bos.org.model;

public enum OrgTreeBuildType {

	FILL_HIDDEN_PARENT_DIRECT
}
