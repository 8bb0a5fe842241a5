package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.entity.BasedataEntityType;

/**
 * Where a base-data record is referred to: each call is answered by a new BaseDataCheckRefrence.
 */
public class BaseDataRefrenceHelper {

	private BaseDataRefrenceHelper() {
	}

	public static List<BaseDataRefenceKey> getAllRefs(BasedataEntityType baseEntityType, Object objId) {
		return new BaseDataCheckRefrence().getAllRefs(baseEntityType, objId);
	}

	public static boolean isRefrenced(BasedataEntityType baseEntityType, Object objId) {
		return new BaseDataCheckRefrence().isRefrenced(baseEntityType, objId);
	}
}
