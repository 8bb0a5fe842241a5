// Stand-in for the platform's MetaGrayService: the gray releases, their apps and their metadata, kept in memory.
package kd.bos.metagray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.gray.GrayAppInfo;
import kd.bos.entity.gray.GrayInfo;
import kd.bos.entity.gray.MetaGrayInfo;

public class MetaGrayService {

	/** The forms in gray release, kept in memory. */
	private static final List<MetaGrayInfo> META_GRAY_INFOS = new CopyOnWriteArrayList<>();

	/** The gray releases, by app group. */
	private static final Map<String, GrayInfo> GRAY_INFOS = new ConcurrentHashMap<>();

	/** The apps in gray release. */
	private static final List<GrayAppInfo> GRAY_APP_INFOS = new CopyOnWriteArrayList<>();

	/** The forms released to the gray group. */
	public List<MetaGrayInfo> getGrayInfoByGroup(String appGroup) {
		List<MetaGrayInfo> infos = new ArrayList<>();
		for (MetaGrayInfo info : META_GRAY_INFOS) {
			if (appGroup != null && appGroup.equals(info.getAppGroup())) {
				infos.add(info);
			}
		}
		return infos;
	}

	/** The gray-release record of the form (by number); null when the form is not in gray release. */
	public MetaGrayInfo getMetaGrayInfo(String number) {
		for (MetaGrayInfo info : META_GRAY_INFOS) {
			if (number != null && number.equals(info.getNumber())) {
				return info;
			}
		}
		return null;
	}

	public void saveMetaGrayInfo(List<MetaGrayInfo> infos) {
		META_GRAY_INFOS.addAll(infos);
	}

	/** The gray release of the app group; null when there is none. */
	public GrayInfo getGrayInfo(String appGroup) {
		return appGroup == null ? null : GRAY_INFOS.get(appGroup);
	}

	public void saveGrayInfo(GrayInfo grayInfo) {
		GRAY_INFOS.put(grayInfo.getAppGroup(), grayInfo);
	}

	public void updateGrayInfoStatus(String appGroup, String status) {
		GrayInfo grayInfo = getGrayInfo(appGroup);
		if (grayInfo != null) {
			grayInfo.setReleaseStatus(status);
		}
	}

	/** Ends the gray release of the app group. */
	public void releaseGrayInfo(String appGroup) {
		updateGrayInfoStatus(appGroup, "1");
	}

	public List<GrayAppInfo> getGrayAppInfo(String appGroup) {
		List<GrayAppInfo> infos = new ArrayList<>();
		for (GrayAppInfo info : GRAY_APP_INFOS) {
			if (appGroup != null && appGroup.equals(info.getAppGroup())) {
				infos.add(info);
			}
		}
		return infos;
	}

	public void saveGrayAppInfo(List<GrayAppInfo> infos) {
		GRAY_APP_INFOS.addAll(infos);
	}

	/** Drops the metadata and apps recorded for the app group. */
	public void removeGrayMeta(String appGroup) {
		META_GRAY_INFOS.removeIf(info -> appGroup != null && appGroup.equals(info.getAppGroup()));
		GRAY_APP_INFOS.removeIf(info -> appGroup != null && appGroup.equals(info.getAppGroup()));
	}
}
