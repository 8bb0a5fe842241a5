// Stand-in for the platform's UserF7PageConfig: the settings of the mobile user picker page.
package kd.bos.entity.pojo;

import java.util.Collection;

public class UserF7PageConfig {
	private boolean isMulti;
	private Collection<UserDTO> selected;

	public boolean getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	public Collection<UserDTO> getSelected() {
		return selected;
	}

	public void setSelected(Collection<UserDTO> selected) {
		this.selected = selected;
	}
}
