/*
 * Holds one menu entry's sequence, menu name, key, localized text, operation key and upload
 * settings, and turns it into the map the client receives through createControl. The mobile form
 * classes call createControl for each item via MobileBillFormAp.createMenu and take the first
 * item's menu name as the pop-up title.
 */
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.bos.upload.UploadOption;

public class MenuItem
{

	/**
	 * Map capacity for createControl, which puts at most four entries.
	 */
	private static final int INITIAL_SIZE = 6;

	private int seq;

	private String menuName;

	private String key;

	private LocaleString name;

	private boolean uploadable;

	private UploadOption uploadConfig;

	private String operationKey;

	public MenuItem()
	{
	}

	/**
	 * The plain name is wrapped in a LocaleString for the current language only.
	 */
	public MenuItem(int seq, String menuName, String key, String name, String operationKey)
	{
		this.seq = seq;
		this.menuName = menuName;
		this.key = key;
		this.name = new LocaleString(Lang.get().toString(), name);
		this.operationKey = operationKey;
	}

	@SimplePropertyAttribute
	public int getSeq()
	{
		return seq;
	}

	public void setSeq(int seq)
	{
		this.seq = seq;
	}

	@SimplePropertyAttribute
	public String getMenuName()
	{
		return menuName;
	}

	public void setMenuName(String menuName)
	{
		this.menuName = menuName;
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getKey()
	{
		return this.key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	@SimplePropertyAttribute
	public LocaleString getName()
	{
		return this.name;
	}

	public void setName(LocaleString name)
	{
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getOperationKey()
	{
		return operationKey;
	}

	public void setOperationKey(String operationKey)
	{
		this.operationKey = operationKey;
	}

	public Map<String, Object> createControl()
	{
		Map<String, Object> item = new HashMap<String, Object>(INITIAL_SIZE);
		// With an operation key the id joins key and operation key with a dot, e.g. key save1 and
		// operation save give save1.save; otherwise the id is the key alone.
		if (StringUtils.isNotBlank(operationKey))
		{
			item.put("id", getKey() + "." + operationKey);
		}
		else
		{
			item.put("id", getKey());
		}
		item.put("text", getName());

		// The upload flag and config are sent only for uploadable items, so a false flag never
		// appears in the map.
		if (isUploadable())
		{
			item.put("iu", isUploadable());
			item.put("uconfig", getUploadConfig());
		}
		return item;
	}

	@SimplePropertyAttribute(name = "Uploadable")
	public boolean isUploadable()
	{
		return uploadable;
	}

	public void setUploadable(boolean uploadable)
	{
		this.uploadable = uploadable;
	}

	@ComplexPropertyAttribute
	public UploadOption getUploadConfig()
	{
		return uploadConfig;
	}

	public void setUploadConfig(UploadOption uploadConfig)
	{
		this.uploadConfig = uploadConfig;
	}
}
