// Stand-in for the platform's GroupFieldsUniqueValidateResult: what a uniqueness check of a group of fields reports, with the fields and their captions.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class GroupFieldsUniqueValidateResult extends ValidateResult {

	private final List<String> fieldKeys = new ArrayList<>();
	private final List<String> fieldCaptions = new ArrayList<>();
	private boolean showUniqueResult;

	public List<String> getFieldKeys() {
		return fieldKeys;
	}

	public List<String> getFieldCaptions() {
		return fieldCaptions;
	}

	/** Whether the clash is shown on the fields and in the uniqueness result form. */
	public boolean isShowUniqueResult() {
		return showUniqueResult;
	}

	public void setShowUniqueResult(boolean showUniqueResult) {
		this.showUniqueResult = showUniqueResult;
	}
}
