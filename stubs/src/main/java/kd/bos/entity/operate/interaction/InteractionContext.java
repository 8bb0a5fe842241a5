// Stand-in for the platform's InteractionContext: what an operation shows the user to confirm, and in which form.
package kd.bos.entity.operate.interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.IOperateInfo;

/**
 * The messages to confirm, or a form of the caller's own (with its parameters) to show instead of the
 * standard confirmation form.
 */
public class InteractionContext {

	private String custShowFormId;
	private final Map<String, Object> custShowParameter = new HashMap<>();
	private final List<IOperateInfo> custOperateInfos = new ArrayList<>();

	public String getCustShowFormId() {
		return custShowFormId;
	}

	public void setCustShowFormId(String custShowFormId) {
		this.custShowFormId = custShowFormId;
	}

	public Map<String, Object> getCustShowParameter() {
		return custShowParameter;
	}

	public List<IOperateInfo> getCustOperateInfos() {
		return custOperateInfos;
	}

	/**
	 * The messages to confirm, one a line.
	 */
	public String getSimpleMessage() {
		StringBuilder sb = new StringBuilder();
		for (IOperateInfo info : custOperateInfos) {
			if (sb.length() > 0) {
				sb.append("\r\n");
			}
			sb.append(info.getMessage());
		}
		return sb.toString();
	}
}
