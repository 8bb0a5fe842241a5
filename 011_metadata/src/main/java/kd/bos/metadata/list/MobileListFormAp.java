/*
 * Mobile list form whose model type is "mobilelist" and whose config gains a popup menu built from
 * its menu items.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.FormConfig;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.MenuItem;
import kd.bos.metadata.form.MobileBillFormAp;

public class MobileListFormAp extends ListFormAp {
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();

	@Override
	public FormConfig createFormConfig(boolean isQingView) {
		FormConfig formConfig = super.createFormConfig(isQingView);

		Map<String, Object> menu = new HashMap(); //构建menu
		// With null or empty menu items, no menu is set on the config.
		if (menuItems != null && menuItems.size() > 0) {
			menu.put("item", MobileBillFormAp.createMenu(menuItems));

			String menuName = null;
			// The popup title comes from the first menu item only.
			menuName = menuItems.get(0).getMenuName();

			menu.put("poptitle", menuName);

			formConfig.setMenu(menu);
		}
		return formConfig;
	}

	@Override
	protected String getModelType() {
		return "mobilelist";
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = MenuItem.class)
	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * Depth-first search that checks each item before descending into containers, returning the
	 * first BillListAp found or null when there is none.
	 */
	private BillListAp findBillListAp(ContainerAp<?> parentControl) {
		BillListAp billListAp = null;
		for (ControlAp<?> control : parentControl.getItems()) {
			if (control instanceof BillListAp) {
				billListAp = (BillListAp) control;
			}
			if (billListAp != null) {
				break;
			}
			if (!(control instanceof ContainerAp)) {
				continue;
			}
			billListAp = findBillListAp((ContainerAp<?>) control);
			if (billListAp != null) {
				break;
			}
		}
		return billListAp;
	}

}
