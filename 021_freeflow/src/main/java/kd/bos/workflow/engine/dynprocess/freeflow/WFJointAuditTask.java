/*
 * Countersign task: an audit task that adds the voting settings of a joint step, with percentages
 * as doubles and the result method and pass count as strings. None of these values are checked or
 * related to each other here.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程节点--人工任务-会签
 */
public class WFJointAuditTask extends WFAuditTask {
	private static final long serialVersionUID = 1L;

	// 流转方式
	protected String businessModel;
	// 投票百分比
	protected double votePercentage;
	// 通过百分比
	protected double passPercentage;
	// 是否背靠背
	protected boolean backToBackVote;
	// 会签结果计算方式
	protected String passtype;
	// 按票计时的通过票数
	protected String passfraction;

	public String getBusinessModel() {
		return businessModel;
	}

	public void setBusinessModel(String businessModel) {
		this.businessModel = businessModel;
	}

	public double getVotePercentage() {
		return votePercentage;
	}

	public void setVotePercentage(double votePercentage) {
		this.votePercentage = votePercentage;
	}

	public double getPassPercentage() {
		return passPercentage;
	}

	public void setPassPercentage(double passPercentage) {
		this.passPercentage = passPercentage;
	}

	public boolean isBackToBackVote() {
		return backToBackVote;
	}

	public void setBackToBackVote(boolean backToBackVote) {
		this.backToBackVote = backToBackVote;
	}

	public String getPasstype() {
		return passtype;
	}

	public void setPasstype(String passtype) {
		this.passtype = passtype;
	}

	public String getPassfraction() {
		return passfraction;
	}

	public void setPassfraction(String passfraction) {
		this.passfraction = passfraction;
	}

	@Override
	public String getType() {
		// Falls back to a fixed default type string while type is null; a type that was set
		// explicitly wins.
		return type == null ? "YunzhijiaTask" : type;
	}

	public WFJointAuditTask() {
	}

	public WFJointAuditTask(WFProcess wfProcess) {
		// Draws the next number from the process counter: a counter at 3 gives a number ending in
		// 3, and an id made of the process id, an underscore and that number.
		this.number = "YunzhijiaTask" + wfProcess.getCount();
		this.id = wfProcess.getId() + "_" + number;
	}
}
