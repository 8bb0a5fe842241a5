package kd.bos.service.upgrade.deploy;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import kd.bos.service.upgrade.AbsractVersion;
import kd.bos.service.upgrade.entity.DeployAppInfo;
import kd.bos.service.upgrade.entity.DeployCategory;
import kd.bos.service.upgrade.entity.DeployLog;
import kd.bos.service.upgrade.entity.DeployResult;

/**
 * Undoes a deploy: runs the undo scripts of each app of the package (all of them, whatever ran
 * before). The version check only asks that the products the package relies on are there.
 */
public class UndoDataModel extends DeplayDataModelBase {

	@Override
	public boolean checkVer(AbsractVersion deployingVer) {
		return deployingVer.checkRely();
	}

	@Override
	public void deployByAppId(DeployAppInfo appInfo, DeployResult result, int category) throws IOException {
		String fullVer = String.format("%s.%s", appInfo.getVer(), appInfo.getDeployInfo().getIteration());
		DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Package, String.format("begin undo app %s ...", appInfo.getName()));
		deployScript(appInfo, category, result, new ArrayList<>());
		appInfo.setProgVal(BigDecimal.ONE);
		DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Package, String.format("end undo app %s.", appInfo.getName()));
	}
}
