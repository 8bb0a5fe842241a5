/*
 * Collects everything one whole conversion produces across its rules. That includes a logger and a
 * report manager created with it, the target objects and ids, and the target form ids. It also
 * records draw filter and layout details, optional orgs, and ids of source bills with mutually
 * exclusive data conditions. The list and set getters return the live collections, so callers add
 * to them directly. The skipNextRule flag is set during checking and read when moving to the next
 * rule.
 */
package kd.bos.service.botp.convert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;

/**
 * 单据转换引擎结果管理。内含日志管理器、报告管理器等。
 *
 */
public class ConvertResultManager {

	/**
	 * Created once per result manager and never replaced, so every rule in the run shares the same
	 * logger and reporter.
	 */
	private ConvertLogger logger = new ConvertLogger();
	private ConvertReportManager reporter = new ConvertReportManager();

	/**
	 * Exposed only through its getter. Callers add target objects to the returned list.
	 */
	private List<DynamicObject> targetDataObjects =new ArrayList<>(1);
	/**
	 * 存在互斥性质的数据条件时，记录源单Id
	 */
	private Set<String> dataMutexSrcBillIds = new HashSet<>();
	/**
	 * Also filled through its getter. Unlike the per-rule set in SingleRuleResultManager, a list
	 * keeps duplicates and insertion order.
	 */
	private List<Object> targetBillIds =new ArrayList<>(1);

	private String targetBillFormId;
	private String targetBillMobFormId;

	private Long srcMainOrgId;

	/**
	 * 下推过滤条件
	 */
	private String drawFilter;
	/**
	 * 下推选中单据
	 */
	private List<String> drawSelectedEntity = new ArrayList<>();
	/**
	 * 下推源单布局
	 */
	private String drawSourceLayout;

	private GetTargetOptionalOrgsResult optionalOrgs;

	/**
	 * 校验跳过下一条规则
	 */
	private boolean skipNextRule = false;

	public ConvertLogger getLogger() {
		return this.logger;
	}

	public ConvertReportManager getReporter() {
		return this.reporter;
	}

	public Set<String> getDataMutexSrcBillIds() {
		return dataMutexSrcBillIds;
	}

	/**
	 * Being a set, repeated ids are stored once.
	 */
	public void addDataMutexSrcBillId(String srcBillId) {
		this.dataMutexSrcBillIds.add(srcBillId);
	}

	public List<DynamicObject> getTargetDataObjects() {
		return targetDataObjects;
	}

	public List<Object> getTargetBillIds() {
		return targetBillIds;
	}

	public String getTargetBillFormId() {
		return targetBillFormId;
	}

	public void setTargetBillFormId(String targetBillFormId) {
		this.targetBillFormId = targetBillFormId;
	}

	public String getTargetBillMobFormId() {
		return targetBillMobFormId;
	}

	public void setTargetBillMobFormId(String targetBillMobFormId) {
		this.targetBillMobFormId = targetBillMobFormId;
	}

	public Long getSrcMainOrgId() {
		return srcMainOrgId;
	}

	public void setSrcMainOrgId(Long orgId) {
		this.srcMainOrgId = orgId;
	}

	public String getDrawFilter() {
		return drawFilter;
	}

	public void setDrawFilter(String drawFilter) {
		this.drawFilter = drawFilter;
	}

	/**
	 * No setter exists, so selected entities are added to the returned list.
	 */
	public List<String> getDrawSelectedEntity() {
		return drawSelectedEntity;
	}

	public String getDrawSourceLayout() {
		return drawSourceLayout;
	}

	public void setDrawSourceLayout(String drawSourceLayout) {
		this.drawSourceLayout = drawSourceLayout;
	}

	public GetTargetOptionalOrgsResult getOptionalOrgs() {
		return optionalOrgs;
	}

	public void setOptionalOrgs(GetTargetOptionalOrgsResult optionalOrgs) {
		this.optionalOrgs = optionalOrgs;
	}

	public boolean isSkipNextRule() {
		return skipNextRule;
	}

	public void setSkipNextRule(boolean skipNextRule) {
		this.skipNextRule = skipNextRule;
	}

}
