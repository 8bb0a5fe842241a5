// Stand-in for the platform's AICommandParameter: the parameters of an AI command sent to a form.
package kd.bos.entity.api;

import java.util.Map;

public class AICommandParameter {

	private Map<String, Object> para;

	public Map<String, Object> getPara() {
		return para;
	}

	public void setPara(Map<String, Object> para) {
		this.para = para;
	}
}
