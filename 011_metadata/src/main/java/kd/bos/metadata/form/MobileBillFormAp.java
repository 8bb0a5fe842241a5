/*
 * Adds a pop-up menu and a locate flag to the bill form control map and reports mobilebill as the
 * model type. The static createMenu turns menu items into client maps and is also used by
 * MobileFormAp.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class MobileBillFormAp extends BillFormAp
{

	private List<MenuItem> menuItems = new ArrayList<MenuItem>();

	private boolean locate = false;

	@Override
	public Map<String, Object> createControl()
	{
		Map<String, Object> ctl = super.createControl();

		Map<String, Object> menu = new HashMap<String, Object>();
		// The menu key is sent only for a non-null, non-empty item list, and its title comes from
		// the first item's menu name alone.
		if (this.menuItems != null && this.menuItems.size() > 0)
		{
			menu.put("item", createMenu(menuItems));

			String menuName = null;
			menuName = menuItems.get(0).getMenuName();

			menu.put("poptitle", menuName);

			ctl.put("menu", menu);
		}

		// Locate is sent on every call, including when false.
		ctl.put("locate", isLocate());

		return ctl;
	}

	@Override
	protected String getModelType()
	{
		return "mobilebill";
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

	/**
	 * Maps items in list order; the capacity of 10 is only an initial sizing.
	 */
	public static List<Map<String, Object>> createMenu(List<MenuItem> items)
	{
		List<Map<String, Object>> menu = new ArrayList<Map<String, Object>>(10);

		for (MenuItem item : items)
		{
			menu.add(item.createControl());
		}

		return menu;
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

}
