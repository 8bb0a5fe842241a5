package kd.bos.mvc.form;

/**
 * 移动端表单的视图：在表单视图之上，向移动端客户端发送定位、上传、菜单与客户端方法的指令，并保存客户端回传的定位
 */
public class MobileFormView extends FormView implements MobileViewActions {
}
