/*
 * Mobile variant of FormAp that adds the same pop-up menu and locate flag as MobileBillFormAp,
 * plus a pull refresh flag, and reports mobileform as the model type.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class MobileFormAp extends FormAp
{

	/**
	 * Items for the pop-up menu; setMenuItems may replace the list with null, which createControl
	 * checks for.
	 */
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();

	private boolean locate = false;

	private boolean pullRefresh = false;

	@Override
	public Map<String, Object> createControl()
	{
		Map<String, Object> ctl = super.createControl();

		Map<String, Object> menu = new HashMap<String, Object>();
		// Same menu rule as the bill variant: nothing is sent for a null or empty list, and the
		// title is the first item's menu name.
		if (this.menuItems != null && this.menuItems.size() > 0)
		{
			menu.put("item", MobileBillFormAp.createMenu(menuItems));

			String menuName = null;
			menuName = menuItems.get(0).getMenuName();

			menu.put("poptitle", menuName);

			ctl.put("menu", menu);
		}

		ctl.put("locate", isLocate());
		// pr appears only when pull refresh is on, while locate is always sent.
		if (pullRefresh)
		{
			ctl.put("pr", true);
		}

		return ctl;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = MenuItem.class)
	public List<MenuItem> getMenuItems()
	{
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems)
	{
		this.menuItems = menuItems;
	}

	@Override
	protected String getModelType()
	{
		return "mobileform";
	}

	@SimplePropertyAttribute(name = "Locate")
	public boolean isLocate()
	{
		return locate;
	}

	public void setLocate(boolean locate)
	{
		this.locate = locate;
	}

	@SimplePropertyAttribute(name = "PullRefresh")
	@DefaultValueAttribute("false")
	public boolean isPullRefresh()
	{
		return pullRefresh;
	}

	public void setPullRefresh(boolean pullRefresh)
	{
		this.pullRefresh = pullRefresh;
	}
}
