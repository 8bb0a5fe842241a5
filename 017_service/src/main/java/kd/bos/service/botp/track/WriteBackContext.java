package kd.bos.service.botp.track;

import java.util.Map;

import kd.bos.entity.BillEntityType;
import kd.bos.service.botp.track.helper.BFTrackerDbService;
import kd.bos.service.botp.track.helper.WRuleCompiler;

/**
 * What the write-back of a link item to the bills of one source entity works with.
 */
public class WriteBackContext {

	private BFTrackerContext trackerContext;
	private LinkItemContext linkItemContext;
	private BFTrackerResult trackerResult;
	private BFTrackerDbService dbService;
	private Map<Long, WRuleCompiler> rules;
	private BillEntityType srcSubMainType;

	public WriteBackContext(BFTrackerContext trackerContext, LinkItemContext linkItemContext,
			BFTrackerResult trackerResult, BFTrackerDbService dbService) {
		this.trackerContext = trackerContext;
		this.linkItemContext = linkItemContext;
		this.trackerResult = trackerResult;
		this.dbService = dbService;
	}

	public BFTrackerContext getTrackerContext() {
		return trackerContext;
	}

	public LinkItemContext getLinkItemContext() {
		return linkItemContext;
	}

	public BFTrackerResult getTrackerResult() {
		return trackerResult;
	}

	public BFTrackerDbService getDbService() {
		return dbService;
	}

	/**
	 * The write-back rules to the source entity written now, by rule version.
	 */
	public Map<Long, WRuleCompiler> getRules() {
		return rules;
	}

	public void setRules(Map<Long, WRuleCompiler> rules) {
		this.rules = rules;
	}

	/**
	 * The type of the source bills written to.
	 */
	public BillEntityType getSrcSubMainType() {
		return srcSubMainType;
	}

	public void setSrcSubMainType(BillEntityType srcSubMainType) {
		this.srcSubMainType = srcSubMainType;
	}
}
