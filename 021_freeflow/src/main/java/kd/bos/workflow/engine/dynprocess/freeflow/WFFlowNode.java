/*
 * Base node of the flow graph: it adds a localized name, the incoming flows indexed by flow id,
 * fork and join markers, in and out settings, and execution listeners to the element it extends.
 * WFGateway and WFUserTask build on it, each adding its own data and a default type.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class WFFlowNode extends WFFlowElement implements Serializable {
	private static final long serialVersionUID = 1L;
	private LocaleString name;
	private Map<String, WFSequenceFlow> incomings = new HashMap<>();// 连入的流向

	protected String outSet;
	protected String inSet;

	/**
	 * These markers are boxed Booleans, so null means the marker was never set, which is different
	 * from false.
	 */
	protected Boolean fork;// 分支节点
	protected Boolean join;// 汇聚节点

	protected List<WFListener> executionListeners = new ArrayList<>();

	public List<WFListener> getExecutionListeners() {
		return executionListeners;
	}

	public void setExecutionListeners(List<WFListener> executionListeners) {
		this.executionListeners = executionListeners;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public Map<String, WFSequenceFlow> getIncomings() {
		return incomings;
	}

	public void setIncomings(Map<String, WFSequenceFlow> incomings) {
		this.incomings = incomings;
	}

	public String getOutSet() {
		return outSet;
	}

	public void setOutSet(String outSet) {
		this.outSet = outSet;
	}

	public String getInSet() {
		return inSet;
	}

	public void setInSet(String inSet) {
		this.inSet = inSet;
	}

	public Boolean getFork() {
		return fork;
	}

	public void setFork(Boolean fork) {
		this.fork = fork;
	}

	public Boolean getJoin() {
		return join;
	}

	public void setJoin(Boolean join) {
		this.join = join;
	}

	/**
	 * Keyed by the flow's id, so each incoming flow keeps its own entry.
	 */
	public void addSequenceFlow(WFSequenceFlow wfSequenceFlow) {
		// The map is reached through getIncomings(), so it must not be null after setIncomings; a
		// flow whose id is already present replaces the earlier entry.
		getIncomings().put(wfSequenceFlow.getId(), wfSequenceFlow);
	}
}
