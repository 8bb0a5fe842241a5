/*
 * A gateway node that reports the inclusive gateway type unless another type is set, and takes its
 * number and id from the owning process counter.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

/**
 * @description 流程节点--网关，默认为包容分支
 */
public class WFGateway extends WFFlowNode {

    @Override
    public String getType() {
        return type == null ? "InclusiveGateway" : type;
    }

    public WFGateway() {
    }

    public WFGateway(WFProcess wfProcess) {
        this.number = "InclusiveGateway" + wfProcess.getCount();
        this.id = wfProcess.getId() + "_" + getNumber();
    }
}
