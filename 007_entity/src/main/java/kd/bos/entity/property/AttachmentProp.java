/*
 * Multi-select base data property that also stores three upload limits; the limits are only held
 * and returned here, not applied.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;

/**
 * 附件属性：多选引用附件，每个附件一行，记录数量、大小及扩展名的限制
 */
@KSObject
public class AttachmentProp extends MulBasedataProp {

	private static final long serialVersionUID = 5536791045713364528L;

	/**
	 * The limits default to 0 and null, which the getter comments treat as no limit.
	 */
	private int maxAtmCount;
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	private long maxAtmSize;
	private String extendName;

	/**
	 * 最多附件个数，0为不限
	 */
	@SimplePropertyAttribute
	public int getMaxAtmCount() {
		return maxAtmCount;
	}

	public void setMaxAtmCount(int maxAtmCount) {
		this.maxAtmCount = maxAtmCount;
	}

	/**
	 * 单个附件的最大大小，0为不限
	 */
	@SimplePropertyAttribute
	public long getMaxAtmSize() {
		return maxAtmSize;
	}

	public void setMaxAtmSize(long maxAtmSize) {
		this.maxAtmSize = maxAtmSize;
	}

	/**
	 * 允许的扩展名，逗号分隔，空为不限
	 */
	@SimplePropertyAttribute
	public String getExtendName() {
		return extendName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}
}
