package kd.bos.form.mcontrol.mobtable;

import java.util.Map;

import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;

/**
 * Turns the loaded rows of a mobile table into the rows and format info sent to the client.
 */
public interface IMobTablePackageDataHandler {

	MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args);

	Map<String, Object> getFmtInfo(MobTablePackageDataHandlerArgs args);
}
