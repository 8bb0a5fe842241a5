package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MobLocation;

/**
 * 移动端View接口
 */
public interface IMobileView extends IFormView {


    /**
     * 触发定位获取当前地址
     */
    void locate();

    /**
     * 获取定位时所在城市的城市ID
     *
     * @return
     */
    long getCurrentCityId();

    /**
     * 给界面发送定位信息
     *
     * @param map
     */
    void setLocation(Map<String, String> map);

    /**
     * 获取界面定位信息
     *
     * @return
     */
    MobLocation getLocation();


    /**
     * 使用移动端框架的文件上传接口上传文件
     *
     * @param files
     */
    void upload(List<Object> files);


    /**
     * 设置移动端菜单visible属性
     *
     * @param visible
     * @param key
     */
    void setMenuItemVisible(boolean visible, String... key);

    /**
     * 调用移动端客户端方法
     *
     * @param method     方法对象
     * @param invokeTime 调用时机
     */
    void callClientAppMethod(ClientMethod method, Object invokeTime);

    /**
     * 调用客户端时区接口
     *
     * @param params
     */
    default void setTimeZone(Map<String, String> params) {
    }

    /**
     * 获取移动端时区位置信息
     */
    default void timeZoneLocate() {
    }

    /**
     * 移动端 刷新数据
     */
    default void refreshData(){

    }

}
