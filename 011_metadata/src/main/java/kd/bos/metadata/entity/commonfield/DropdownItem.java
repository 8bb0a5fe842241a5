/*
 * Holds the settings of one dropdown entry (key, localized title and subtitle, operation key,
 * background colour, flags, image and upload options) and turns them into a client control map
 * through createControl. Visible and lock scenes are stored as comma-separated scene names and
 * packed into bit masks through the static tables mapVis and mapLock. createControl leaves out a
 * mask when it equals its default: 63 for visibility and 0 for lock. getId creates an id the first
 * time it is read while blank.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.upload.UploadOption;

public class DropdownItem {
	private String id;
	// 标识
	private String key;
	// 名称
	private LocaleString title;
	// 描述
	private LocaleString subTitle;
	// 指令标识
	private String operationKey;
	// 边框色
	private String background;
	
	private boolean isSwitch;

	private boolean isTheme;

	private boolean isMerge;
	
	@SimplePropertyAttribute
	public boolean getIsSwitch() {
		return isSwitch;
	}

	public void setIsSwitch(boolean isSwitch) {
		this.isSwitch = isSwitch;
	}

	@SimplePropertyAttribute
	public boolean getIsTheme() {
		return isTheme;
	}

	public void setIsTheme(boolean isTheme) {
		this.isTheme = isTheme;
	}

	@SimplePropertyAttribute
	public boolean getIsMerge() {
		return isMerge;
	}

	public void setIsMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

	// 锁定场景
	private String lock;
	// 可见场景
	private String visible = "init,new,edit,view,submit,audit";

	/**
	 * 可见枚举值，增加需要及时更新
	 */
	private static Map<String, Integer> mapVis = new HashMap<>(4);
	/**
	 * Lock scene bits. There is no "init" entry, so an "init" in a lock string adds nothing to the
	 * lock mask.
	 */
	protected static Map<String, Integer> mapLock = new HashMap<>(3);

	static {
		// 可见
		mapVis.put("new", 1);
		mapVis.put("edit", 2);
		mapVis.put("view", 4);
		mapVis.put("init", 8);
		mapVis.put("submit", 16);
		mapVis.put("audit", 32);

		// "default" and "lookup" reuse bits 1 and 2, the same bits as "new" and "edit", so a
		// visible string of "default" yields the same bit as "new".
		mapVis.put("default", 1);
		mapVis.put("lookup", 2);

		// 锁定
		mapLock.put("new", 1);
		mapLock.put("edit", 2);
		mapLock.put("view", 4);
		mapLock.put("submit", 16);
		mapLock.put("audit", 32);
	}

	// 图片标识
	private String imageKey;
	// 选择图片按钮是否显示
	private boolean uploadable;
	// 当图片上传时的选项配置
	private UploadOption uploadConfig;

	public DropdownItem() {
	}

	/**
	 * The rgb argument becomes the background. title and subTitle are wrapped into LocaleString
	 * objects.
	 */
	public DropdownItem(String key, String title, String subTitle, String operationKey, String rgb) {
		this.key = key;
		this.title = new LocaleString(title);
		this.subTitle = new LocaleString(subTitle);
		this.operationKey = operationKey;
		this.background = rgb;
	}

	public DropdownItem(String key, String title, String subTitle, String operationKey, String rgb, String lock) {
		this(key, title, subTitle, operationKey, rgb);
		this.lock = lock;
	}

	public DropdownItem(String key, String title, String subTitle, String operationKey, String rgb, String lock,
			String visible) {
		this(key, title, subTitle, operationKey, rgb, lock);
		this.visible = visible;
	}

	/**
	 * A null visible string returns 63, which sets all six scene bits (1|2|4|8|16|32). Otherwise
	 * each known name ORs in its bit.
	 */
	public int getVisibleValue() {
		String vi = this.getVisible();
		if (vi == null) {
			return 63;
		}
		// contains is a substring test. When "default" or "lookup" appears and "init" does not,
		// ",init" is appended. For example, "default,lookup" becomes "default,lookup,init", which
		// gives 1|2|8 = 11.
		if (vi.contains("default") || vi.contains("lookup")) {
			vi = StringUtils.isNotBlank(vi) && !vi.contains("init") ? vi + ",init" : vi;
		}
		// An empty string yields 0, meaning no scene, whereas null yields 63, meaning every scene.
		if (StringUtils.isEmpty(vi)) {
			return 0;
		}
		String[] vs = vi.split(",");
		int ret = 0;
		// Names must match exactly, so a name with a space after its comma is skipped. For
		// example, "new,view,audit" gives 1|4|32 = 37, and "new, view" gives only 1.
		for (String v : vs) {
			if (mapVis.containsKey(v)) {
				ret |= mapVis.get(v);
			}
		}
		return ret;
	}

	/**
	 * Blank input gives 0. Unknown names are ignored. For example, "edit,submit" gives 2|16 = 18.
	 */
	protected int getLockValue(String lockString) {
		if (StringUtils.isBlank(lockString)) {
			return 0;
		}
		String[] vs = lockString.split(",");
		int ret = 0;
		for (String v : vs) {
			if (mapLock.containsKey(v)) {
				ret |= mapLock.get(v);
			}
		}
		return ret;
	}

	/**
	 * Both "id" and "key" are filled from key, not from the id field. "vi" and "l" are added only
	 * when they differ from 63 and 0, so a fully visible, unlocked item carries neither key.
	 */
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("id", key);
		ctl.put("key", key);
		ctl.put("title", title);
		ctl.put("subTitle", subTitle);
		ctl.put("operationKey", operationKey);
		ctl.put("background", this.background);
		ctl.put("isSwitch",isSwitch);
		ctl.put("isTheme",isTheme);
		ctl.put("isMerge",isMerge);
		ctl.put("imageKey", imageKey);
		int v = this.getVisibleValue();
		if (v != 63) {
			ctl.put("vi", v);
		}
		int lo = this.getLockValue(this.getLock());
		if (lo != 0) {
			ctl.put("l", lo);
		}

		// 大图标扩展属性
		ctl.put("iu", this.isUploadable());
		ctl.put("uconfig", this.getUploadConfig());

		return ctl;
	}

	/**
	 * A blank id is replaced with a generated one from DB.genStringId and stored, so later reads
	 * return the same value. Setting a blank id makes the next read generate a new one.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			id = DB.genStringId("");
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute
	public LocaleString getTitle() {
		return this.title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	@SimplePropertyAttribute
	public String getOperationKey() {
		return this.operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	@SimplePropertyAttribute
	public LocaleString getSubTitle() {
		return this.subTitle;
	}

	public void setSubTitle(LocaleString subTitle) {
		this.subTitle = subTitle;
	}

	@SimplePropertyAttribute
	public String getBackground() {
		return this.background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	@SimplePropertyAttribute
	public String getLock() {
		return this.lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	@SimplePropertyAttribute
	public String getVisible() {
		return this.visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	@SimplePropertyAttribute(name = "Uploadable")
	public boolean isUploadable() {
		return uploadable;
	}

	public void setUploadable(boolean uploadable) {
		this.uploadable = uploadable;
	}

	@ComplexPropertyAttribute
	public UploadOption getUploadConfig() {
		return uploadConfig;
	}

	public void setUploadConfig(UploadOption uploadConfig) {
		this.uploadConfig = uploadConfig;
	}

}
