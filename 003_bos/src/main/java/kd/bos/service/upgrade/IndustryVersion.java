package kd.bos.service.upgrade;

import kd.bos.service.upgrade.entity.DeployParam;

/**
 * The version of an industry product, by the product number of its package.
 */
public class IndustryVersion extends AbsractVersion {

	public IndustryVersion(DeployParam deployParam) {
		super(deployParam);
	}

	@Override
	protected String getProductNumber() {
		return getDeployParam().getProductNumber().trim().toLowerCase();
	}
}
