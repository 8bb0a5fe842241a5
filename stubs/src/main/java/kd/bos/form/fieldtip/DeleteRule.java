// Stand-in for the platform's DeleteRule: when the client drops a field tip (on which action, for which fields).
package kd.bos.form.fieldtip;

import java.util.ArrayList;
import java.util.List;

public class DeleteRule {

	private String action;

	private List<String> fields = new ArrayList<>();

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}
}
