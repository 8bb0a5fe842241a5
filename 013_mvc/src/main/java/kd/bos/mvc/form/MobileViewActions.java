/*
 * Gives mobile views default implementations that queue client actions through the view's
 * IClientViewProxy service and keep the client's location as JSON in the page cache. Until
 * setLocation has stored one, getLocation returns null and getCurrentCityId returns 0.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MobLocation;
import kd.bos.form.ClientMethod;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.field.CityORMUtil;
import kd.bos.orm.query.QFilter;

/**
 * 移动端视图（表单的与单据的）共有的行为：向移动端客户端发送定位、上传、菜单与客户端方法的指令，并保存客户端回传的定位
 */
public interface MobileViewActions extends IMobileView {

	/**
	 * Page-cache key shared by setLocation and getLocation.
	 */
	String CACHE_LOCATION = "mob_location";

	@Override
	default void locate() {
		getService(IClientViewProxy.class).addAction("locate", new HashMap<String, Object>());
	}

	/** 定位所在城市在行政区划中的ID；未定位或找不到时为0 */
	@Override
	default long getCurrentCityId() {
		MobLocation location = getLocation();
		if (location == null || StringUtils.isBlank(location.getCity())) {
			return 0L;
		}
		// Matches the city list by exact equality of name.
		DynamicObjectCollection cities = CityORMUtil.getCityLists(new QFilter[] { new QFilter("name", "=", location.getCity()) });
		// Several cities with the same name yield the first one returned; no match yields 0.
		return cities.isEmpty() ? 0L : cities.get(0).getLong("id");
	}

	@Override
	default void setLocation(Map<String, String> map) {
		getPageCache().put(CACHE_LOCATION, SerializationUtils.toJsonString(map));
	}

	@Override
	default MobLocation getLocation() {
		String json = getPageCache().get(CACHE_LOCATION);
		if (StringUtils.isBlank(json)) {
			return null;
		}
		return SerializationUtils.fromJsonString(json, MobLocation.class);
	}

	@Override
	default void upload(List<Object> files) {
		getService(IClientViewProxy.class).addAction("upload", files);
	}

	@Override
	default void setMenuItemVisible(boolean visible, String... key) {
		// Menu items are shown or hidden as ordinary controls, by key.
		setVisible(visible, key);
	}

	@Override
	default void callClientAppMethod(ClientMethod method, Object invokeTime) {
		// The client gets the method name, its parameters and the invoke time together in one map,
		// under the callAppMethod action.
		Map<String, Object> arg = new HashMap<>();
		arg.put("methodName", method.getMethodName());
		arg.put("params", method.getParams());
		arg.put("invokeTime", invokeTime);
		getService(IClientViewProxy.class).addAction("callAppMethod", arg);
	}
}
