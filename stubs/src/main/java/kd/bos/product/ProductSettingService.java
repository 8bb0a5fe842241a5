// Stand-in for the platform's ProductSettingService: the product-mode blacklists of forms, menus and fields.
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {

	/** The field keys of the entity that the product mode hides. */
	List<String> getFormDisVisitField(String entityNumber);

	/** The forms of the app that the product mode hides. */
	List<String> getFormBlackListByAppId(String appNumber);

	/** The menu ids of the app that the product mode hides. */
	List<String> getAppMenuBlackList(String appNumber);

	/** The ids of the clouds that the product mode hides. */
	List<String> getCloudIdBlackList();

	void clearAllCache();
}
