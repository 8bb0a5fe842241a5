// Stand-in for the platform's EarlyWarnMetadata: the design metadata of an early warning scheme, stored in DesignEarlyWarnMeta rows.
package kd.bos.metadata.earlywarn.warn;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.metadata.AbstractMetadata;

/**
 * Keeps number and name in its EarlyWarnElement; beginInit sets and endInit clears the flag
 * isInitialized returns; designer types are DesignEarlyWarnMeta and DesignEarlyWarnMetaL.
 */
public class EarlyWarnMetadata extends AbstractMetadata {

	private EarlyWarnElement warnElement = new EarlyWarnElement();
	private boolean initializing;

	@ComplexPropertyAttribute
	public EarlyWarnElement getWarnElement() {
		return warnElement;
	}

	public void setWarnElement(EarlyWarnElement warnElement) {
		this.warnElement = warnElement;
	}

	/** The number of the scheme. */
	public String getNumber() {
		return warnElement.getNumber();
	}

	public void setNumber(String number) {
		warnElement.setNumber(number);
	}

	/** The name of the scheme. */
	public LocaleString getName() {
		return warnElement.getName();
	}

	public void setName(LocaleString name) {
		warnElement.setName(name);
	}

	@Override
	public void beginInit() {
		initializing = true;
	}

	@Override
	public void endInit() {
		initializing = false;
	}

	@Override
	public boolean isInitialized() {
		return initializing;
	}

	@Override
	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignEarlyWarnMeta.class);
	}

	@Override
	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignEarlyWarnMetaL.class);
	}
}
