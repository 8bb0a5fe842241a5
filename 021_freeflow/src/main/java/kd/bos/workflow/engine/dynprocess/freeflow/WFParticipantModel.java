/*
 * Approver configuration of a user task: a list of participant rules plus three switches for what
 * happens when no approver is found or when the next approver may be chosen. All three switches
 * start as false.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 流程节点--审批人配置
 */
public class WFParticipantModel extends WFBaseElement {
	private static final long serialVersionUID = 1L;

	// 人员实体参数
	private List<WFParticipantEntity> participant = new ArrayList<>();
	// 找不到人员，自动跳过该节点
	private boolean skipNodeWithoutPart;
	// 人员为空可直接审批
	private boolean allowNoneParticipant;
	// 可指定下一节点审批
	private boolean allowNextPerson;

	public List<WFParticipantEntity> getParticipant() {
		return participant;
	}

	public void setParticipant(List<WFParticipantEntity> participant) {
		this.participant = participant;
	}

	public boolean isSkipNodeWithoutPart() {
		return skipNodeWithoutPart;
	}

	public void setSkipNodeWithoutPart(boolean skipNodeWithoutPart) {
		this.skipNodeWithoutPart = skipNodeWithoutPart;
	}

	public boolean isAllowNoneParticipant() {
		return allowNoneParticipant;
	}

	public void setAllowNoneParticipant(boolean allowNoneParticipant) {
		this.allowNoneParticipant = allowNoneParticipant;
	}

	public boolean isAllowNextPerson() {
		return allowNextPerson;
	}

	public void setAllowNextPerson(boolean allowNextPerson) {
		this.allowNextPerson = allowNextPerson;
	}
}
