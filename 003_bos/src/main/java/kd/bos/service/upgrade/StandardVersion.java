package kd.bos.service.upgrade;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.upgrade.entity.DeployParam;

/**
 * The version of a standard product (the platform or the business suite); a package that names no
 * product deploys the platform.
 */
public class StandardVersion extends AbsractVersion {

	public static final String BOS_NUMBER = "cosmic_bos";
	public static final String BIZ_NUMBER = "cosmic_biz";

	public StandardVersion(DeployParam deployParam) {
		super(deployParam);
	}

	@Override
	protected String getProductNumber() {
		String productNumber = getDeployParam().getProductNumber();
		return StringUtils.isBlank(productNumber) ? BOS_NUMBER : productNumber.trim().toLowerCase();
	}
}
