package kd.bos.metadata.billlayout;

import java.util.List;

import kd.bos.entity.DifferentialControlInfo;

/**
 * The field settings of one layout scheme as cached: they hold while the scheme keeps its modify
 * time, and for an hour at most.
 */
public class LayoutSchemeFieldPermCacheInfo {

	private static final long TIME_OUT = 60L * 60 * 1000;

	private final long layoutSchemeId;
	private final long modifyTime;
	private final long cacheTime = System.currentTimeMillis();
	private List<DifferentialControlInfo> deffControlInfos;

	public LayoutSchemeFieldPermCacheInfo(long layoutSchemeId, long modifyTime) {
		this.layoutSchemeId = layoutSchemeId;
		this.modifyTime = modifyTime;
	}

	public long getLayoutSchemeId() {
		return layoutSchemeId;
	}

	/**
	 * The scheme's modify time (milliseconds) when it was cached; 0 for none.
	 */
	public long getModifyTime() {
		return modifyTime;
	}

	public boolean isTimeOut() {
		return System.currentTimeMillis() - cacheTime > TIME_OUT;
	}

	public List<DifferentialControlInfo> getDeffControlInfos() {
		return deffControlInfos;
	}

	public void setDeffControlInfos(List<DifferentialControlInfo> deffControlInfos) {
		this.deffControlInfos = deffControlInfos;
	}
}
