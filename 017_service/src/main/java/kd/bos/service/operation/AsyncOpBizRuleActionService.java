package kd.bos.service.operation;

/**
 * The service of asynchronous operation business rules ("AsyncOpBizRuleActionService"): it logs
 * the bills a rule service is to run for, publishes the request, and runs the service for a bill.
 * Arguments are serialized (base64).
 */
public interface AsyncOpBizRuleActionService {

	String setAsyncLogID(String serviceMessageInfoSer);

	void publishMsg(String serviceMessageInfoSer);

	void execute(String serviceMessageInfoSer, String asyncParamSer);
}
