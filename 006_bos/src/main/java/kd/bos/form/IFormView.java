package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.upload.UploadOption;

/**
 * 表单View接口
 *
 */
public interface IFormView {

    /**
     * 获取表单打开参数。
     *
     * @return 表单打开参数。
     */
    FormShowParameter getFormShowParameter();

	/**
	 * 缓存打开参数，以避免刷新页面后打开参数丢失
	 */
	void cacheFormShowParameter();

    /**
     * 初始化View。
     *
     * @param formShowParameter 表单打开参数。
     */
    void initialize(FormShowParameter formShowParameter);

    /**
     * 获取View唯一ID。
     *
     * @return View唯一ID。
     */
    String getPageId();

    /**
     * 添加自定义控件。
     *
     * @param arrayOfKey 自定义控件Key。
     */
    void addCustomControls(String... arrayOfKey);

    /**
     * 获取指定控件。
     *
     * @param <T> 控件类型。
     * @param key 控件Key。
     * @return 控件对象。
     */
    <T extends Control> T getControl(String key);
    
    /**
     * 按Key及下标获取控件，适用于页面使用循环片生成相同控件的场景；
     * @param key
     * @param index 待获取控件的循环片索引（基于0）。
     * @return
     */
    <T extends Control> T getFlexControl(String key, int index);

    /**
     * 添加服务。
     *
     * @param serviceInterface 服务接口类。
     * @param serviceInstance  服务实现对象。
     */
    void addService(Class<?> serviceInterface, Object serviceInstance);

    /**
     * 获取服务。
     *
     * @param <T> 服务类型。
     * @param c   服务类型Class。
     * @return 服务接口。
     */
    <T> T getService(Class<T> c);

    /**
     * 获取根容器。
     *
     * @return 根容器Root。
     */
    Control getRootControl();

    /**
     * 添加插件。
     *
     * @param plugin 插件类。
     */
    void addPlugin(IFormPlugin plugin);

    /**
     * 获取View缓存对象。
     *
     * @return View缓存对象。
     */
    IPageCache getPageCache();

    /**
     * 获取返回信息。
     *
     * @return 返回信息。
     */
    List<Object> getActionResult();

    /**
     * 设置操作状态。
     *
     * @param operationStatus 操作状态。
     */
    void setStatus(OperationStatus operationStatus);

    /**
     * 更新Meta信息。
     *
     * @param propertyKeyAndValue Meta名称和值。
     */

    void updateUIMetadatas(Map<String, Object> propertyKeyAndValue);

    /**
     * 更新控件信息。
     *
     * @param controlKey       控件标识。
     * @param propertyKeyAndVal 控件名称和值。
     */
    void updateControlMetadata(String controlKey, Map<String, Object> propertyKeyAndVal);

    /**
     * 更新前台View。
     */
    void updateView();

    /**
     * 通过控件名称更新前台View。
     *
     * @param key 控件ID。
     */
    void updateView(String key);

    /**
     * 更新某字段指定行的值。
     *
     * @param fieldKey 字段标识。
     * @param row      指定行。
     */
    void updateView(String fieldKey, int row);

    /**
     * 更新单据体字段值。
     * @param fieldKey - 字段标识
     * @param row - 行索引
     * @param batch - 批次索引
     */
    default void updateView(String fieldKey, int row, int batch) {};

    /**
     * 将某控件滚动至可见范围。
     *
     * @param key 控件ID。
     */
    void scrollIntoView(String key);

    /**
     * 建立控件索引。
     *
     * @param flex 控件列表。
     */
    void createControlIndex(List<Control> flex);

    /**
     * 操作控制器。
     *
     * @param operationKey 操作控制标识。
     * @return 操作结果。
     */
    OperationResult invokeOperation(String operationKey);

    /**
     * 操作控制器。
     *
     * @param operationKey       操作控制标识。
     * @param operateParam       操作参数。
     * @return 操作结果。
     * @deprecated 该方法为不推荐的方法，请使用invokeOperation(String, OperateOption)
     */
    @Deprecated
    OperationResult invokeOperation(String operationKey, OperateParameter operateParam);
    /**
     * 操作控制器。
     *
     * @param operationKey       操作控制标识。
     * @param operateOption       操作选项。
     * @return 操作结果。
     */
    OperationResult invokeOperation(String operationKey, OperateOption operateOption);

    /**
     * 获取返回数据。
     *
     * @return 返回数据。
     */
    Object getReturnData();

    /**
     * 设置返回数据。
     *
     * @param returnData 返回数据。
     */

    void setReturnData(Object returnData);

    /**
     * 设置返回数据，并发送Action返回客户端。
     *
     * @param returnData 返回数据。
     */
    void setClientReturnData(Object returnData);

    /**
     * 设置返回父页面的数据。
     *
     * @param returnData 返回数据。
     */
    void returnDataToParent(Object returnData);

    /**
     * 激活界面。
     */
    void activate();

    /**
     * 执行自定义动作。
     *
     * @param action 动作ID。
     * @param params 动作参数Map。
     */
    void executeClientCommand(String action, Object... params);

    /**
     * 执行自定义动作。
     * @param action 动作ID
     * @param params 动作参数Map
     * @param callback 回调监听
     */
    public void executeClientMethodCallback(final String action, final Map<String, Object> params, final ClientCallbackListener callback);

    /**
     * 打开表单。
     *
     * @param formParam 表单打开的参数
     */
    void showForm(FormShowParameter formParam);

    /**
     * 显示提示信息。
     *
     * @param message 提示信息。
     */
    void showMessage(String message);

    /**
     * 显示错误提示。
     *
     * @param messageTitle 错误明细标题。
     * @param message 错误摘要信息。
     */
    void showErrMessage(String messageTitle, String message);

    /**
     * 显示Tips提示信息
     *
     * @param messageTitle 消息主题
     * @param message 显示信息。
     * @param type    显示的信息类型。
     */
    void showMessage(String messageTitle, String message, MessageTypes type);

    /**
     * 显示提示信息。
     *
     * @param message           显示信息。
     * @param type              显示的消息类型。
     * @param confirmCallBack 回调监听者
     */
    void showMessage(String message, MessageTypes type, ConfirmCallBackListener confirmCallBack);

    /**
     * 显示带有超链接的消息。
     *
     * @param messageTitle 消息标题。
     * @param message 消息内容。
     * @param type 消息类型。
     * @param confirmCall 回调监听。
     */
    public void showMessage(String messageTitle, String message, MessageTypes type, ConfirmCallBackListener confirmCall);

    /**
     * 显示带有超链接消息。
     *
     * @param message     消息内容。
     * @param links       超链接消息。
     * @param type        消息内容。
     * @param confirmCall 回调监听者。
     */
    public void showMessage(String message, List<MessageBoxLink> links, MessageTypes type, ConfirmCallBackListener confirmCall);


    /**
     * 显示图片预览。
     *
     * @param picNames 图片相对路径。
     * @param index    当前显示图片的index。
     */
    void showPictureView(String[] picNames, int index);

    /**
     * 关闭当前界面。
     */
    void close();

    /**
     * 以页面方式 显示操作结果
     * @param operationResult 操作结果
     */
    void showOperationResult(OperationResult operationResult);

    /**
     * 以页面的方式展示操作结果
     * @param operationResult 操作结果
     */
    void showOperationResult(OperationResult operationResult, String formId);

    /**
     * 显示上传协助。
     *
     * @param uploadOption 上传协助参数。
     * @param key          文件上传成功返回数据Key。
     */
    void showUpload(UploadOption uploadOption, String key);

    /**
     * 获取单据标识。
     *
     * @return 单据标识。
     */
    String getEntityId();

    /**
     * 获取父页面View。
     *
     * @return 父页面View。
     */
    IFormView getParentView();

    /**
     * 根据PageID获取View对象。
     *
     * @param pageId 唯一标示。
     * @return 根据pageId获取View对象。
     */
    IFormView getView(String pageId);

    /**
     * 根据PageID获取View对象。
     *
     * @param pageId 唯一标示。
     * @return 根据pageId获取View对象。
     */
    IFormView getViewNoPlugin(String pageId);
    
    /**
     * 是否存在指定pageId的view对象
     * @param pageId 唯一标示。
     * @return 是否存在指定pageId的view对象
     */
    default boolean existView(String pageId) {
    	// The default reports false for every pageId, so an implementation must override it before
    	// callers can rely on it.
    	return false;
    }

    /**
     * 获取主界面View。
     *
     * @return 主界面View。
     */
    IFormView getMainView();

    /**
     * 获取数据模型。
     *
     * @return 数据模型。
     */
    IDataModel getModel();

    /**
     * 发送前台动作。
     *
     * @param view 发送actionView对象
     */
    void sendFormAction(IFormView view);

    /**
     * 定向到URL。
     *
     * @param url 绝对路径或相对路径。
     */
    void openUrl(String url);

    /**
     * 打开下载页面。
     *
     * @param url 绝对路径或相对路径。
     */
    void download(String url);

    /**
     * 设置控件可用状态。
     *
     * @param enable 可用状态为true或false。
     * @param keys   控件标识。
     */
    void setEnable(Boolean enable, String... keys);

    /**
     * 设置控件属性可用状态。
     *
     * @param enable 可用状态为true或false。
     * @param batch  行索引，单据体新增或删除行的时候使用。
     * @param key    控件标识。
     */
    void setEnable(Boolean enable, int batch, String... key);

    /**
     * 设置控件可见状态。
     *
     * @param visible 可见状态为true或false。
     * @param keys    控件标识。
     */
    void setVisible(Boolean visible, String... keys);

    /**
     * 显示一个简单的消息提示框。
     *
     * @param message 需要显示的消息。
     * @param options 需要显示的按钮及图片。
     */
    void showConfirm(String message, MessageBoxOptions options);
   
    /**
     * @param message 需要显示的消息。
     * @param options 需要显示的按钮及图片。
     * @param callback 回调监听。
     */
    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callback);

    /**
     * 显示一个简单的消息提示框，除了指定按钮外还指定了图片。
     *
     * @param message       需要显示的消息。
     * @param options       需要显示的按钮及图片。
     * @param confirmType   指定按钮显示的文字。
     * @param confirmCallBack 回调监听。
     */

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener confirmCallBack);

    /**
     * 显示一个有标题的简单的消息提示框。
     *
     * @param message       需要显示的消息。
     * @param title         消息标题。
     * @param options       需要显示的按钮及图片。
     * @param confirmType   指定按钮显示的文字。
     * @param confirmCallBack 回调监听。
     */
    void showConfirm(String message, String title, MessageBoxOptions options, ConfirmTypes confirmType,  ConfirmCallBackListener confirmCallBack);
    /**
     * 显示一个带有标题的消息提示框。
     *
     * @param message       要显示的消息。
     * @param title         消息标题。
     * @param options       需要显示的按钮及图片。
     * @param confirmType   指定按钮显示的文字。
     * @param confirmCallBack 回调监听。
     * @param btnName       提供的按钮
     */
     void showConfirm(String message, String title, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener confirmCallBack, Map<Integer, String> btnName);

     /**
      * Adds uiState to the overload above; the other parameters mean the same.
      */
     void showConfirm(String message, String title, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener confirmCallBack, Map<Integer, String> btnName, String uiState);

    
    /**
     * 显示一个可带超链接的消息提示框。
     *
     * @param message 要显示的消息。
     * @param links   超链接消息。
     * @param options 需要显示的按钮及图片。
     * @param type    指定按钮显示的文字。
     * @param confirmCallBack 回调监听。
     */
    void showConfirm(String message, List<MessageBoxLink> links, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener confirmCallBack);

    /**
     * 显示一个可带超链接的消息提示框。
     *
     * @param message 要显示的消息。
     * @param links   超链接消息。
     * @param options 需要显示的按钮及图片。
     * @param type    指定按钮显示的文字。
     * @param confirmCallBack 回调监听。
     * @param btnName       提供的按钮
     */
    public void showConfirm(String message, List<MessageBoxLink> links, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener confirmCallBack, Map<Integer, String> btnName);

    /**
     * 显示保存成功通知消息。
     *
     * @param title    消息提示标题。
     * @param duration 消息显示的毫秒数。
     */

    void showSuccessNotification(String title, Integer duration);

    /**
     * 显示保存成功通知消息。
     *
     * @param title    消息提示标题。
     * @param duration 消息显示的毫秒数。
     * @param links    超链接信息
     * @param callback 回调方法
     */
    void showSuccessNotification(String title, Integer duration, List<MessageBoxLink> links, ConfirmCallBackListener callback);

    /**
     * 显示操作成功的通知,不会自动关闭
     * @param message 要显示的消息
     */
    void showSuccessNotification(String message);

    /**
     * 显示操作成功的通知,不会自动关闭,带有超链接的消息
     * @param message
     * @param links
     * @param callback
     */
    public void showSuccessNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callback);

    /**
     * 显示错误消息的通知,不会自动关闭
     * @param message 消息内容
     */
    void showErrorNotification(String message);

    /**
     * 显示错误消息的通知,不会自动关闭,带有超链接的消息
     * @param message
     * @param links
     * @param callback
     */
    public void showErrorNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callback);

    /**
     * 显示通知消息，不会自动关闭
     * @param message 消息内容
     */
    void showTipNotification(String message);

    /**
     * 显示通知消息，不会自动关闭，带有超链接的消息
     * @param message
     * @param links
     * @param callback
     */
    public void showTipNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callback);

    /**
     * 显示通知消息，不会自动关闭
     * @param message 消息内容
     * @param duration 显示的时间，如果为0永不关闭
     */
    void showTipNotification(String message, Integer duration);

    /**
     * 显示通知消息，不会自动关闭，带有超链接的消息
     * @param message
     * @param duration
     * @param links
     * @param callback
     */
    public void showTipNotification(String message, Integer duration, List<MessageBoxLink> links, ConfirmCallBackListener callback);

    /**
     * 显示机器人小提示
     * @param message
     */
    void showRobotMessage(String message);

    /**
     * 显示机器人小提示
     * @param message
     * @param duration 显示时间，0为不消失。
     */
    void showRobotMessage(String message, int duration);

    /**
     * 关闭机器人小提示
     */
    void closeRobotMessage();

    /**
     * 为控件显示文字消息
     *
     * @param fieldTip 文字消息。
     */
    void showFieldTip(FieldTip fieldTip);
    /**
     * 为控件显示文字消息
     *
     * @param fieldTips 文字消息。
     */
    void showFieldTips(List<FieldTip> fieldTips);
    /**
     * 创建柔性实体模型
     *
     * @param dataModel
     * @param entityType
     * @return
     */
    IDataModel createFlexModel(IDataModel dataModel, MainEntityType entityType);

    /**
     * 获取表单所属的服务应用ID。
     *
     * @param formId 表单标识
     * @return
     */
    String getServiceAppId(String formId);

    /**
     * Attachment preview is driven only by the button attribute map passed in.
     */
    void previewAttachment(Map<String, Object> buttonAttrs);

    /**
     * The action goes only to the listed client ids.
     */
    void sendWebSocketAction(String action, Object returnData, List<String> clientIds);

    void addClientCallBack(String clientCallback);

    /**
     * delay is a boxed Integer, so callers may pass null; the overload without it passes no delay.
     */
    void addClientCallBack(String clientCallback, Integer delay);

    /**
     * 显示加载中控件
     *
     * @param message
     */
    void showLoading(LocaleString message);

    /**
     * 显示加载中控件
     *
     * @param message
     */
    void showProgressLoading(LocaleString message, int delay);

    /**
     * 隐藏加载中控件
     */
    void hideLoading();
    
    /**
     * 显示加载中控件
     *
     * @param message
     */
    void showLoading(LocaleString message, int delay);
    
    /**
     * 设置页面的标题
     * @param title
     */
    void setFormTitle(LocaleString title);
    
}
