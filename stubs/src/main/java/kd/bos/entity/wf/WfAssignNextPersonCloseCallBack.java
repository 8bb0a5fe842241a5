// Stand-in for the platform's WfAssignNextPersonCloseCallBack: named as the handler of the workflow's choose-next-participant form, which never opens here (no workflow runs).
package kd.bos.entity.wf;

public class WfAssignNextPersonCloseCallBack {
}
