/*
 * A steps control that keeps a list of step options as a metadata property and can push either a
 * list of options or the current step to the client. setClientStepsOptions converts each option
 * with StepsOption.toMap before the client setStepsOptions call, and leaves the stored list
 * untouched. setCurrentStep passes its map through unchanged.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.IClientViewProxy;
import kd.bos.metadata.form.control.StepsOption;
import kd.bos.script.annotations.KSMethod;

/**
 * 步骤条<br>
 *  内容器的集合
 */
public class Steps extends Control {

    /**
     * Status texts a step can use, matching those listed for setClientStepsOptions. There is no
     * constant for wait.
     */
    public static final String PROCESS = "process";
    public static final String FINISH = "finish";
    public static final String ERROR = "error";

    private List<StepsOption> stepsOptions = new ArrayList<StepsOption>();

    @CollectionPropertyAttribute(collectionItemPropertyType = StepsOption.class)
    public List<StepsOption> getStepsOptions() {
        return stepsOptions;
    }

    public void setStepsOptions(List<StepsOption> stepsOptions) {
        this.stepsOptions = stepsOptions;
    }

    /**
     * 客户端创建Steps
     * 
     * @param stepsOptions 创建步骤的配置列表<br>
     *            StepsOptions中各参数<br>
     *            String title:步骤的标题<br>
     *            String status:状态(wait:等待,process:进行中,finish:完成,error:出错)<br>
     *            LocaleString description:步骤详情
     */
    @KSMethod
    public void setClientStepsOptions(List<StepsOption> stepsOptions) {
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        // stepsOptions must not be null, because it is streamed directly. An empty list sends an
        // empty list.
        clientViewProxy.invokeControlMethod(this.getKey(), "setStepsOptions", stepsOptions.stream()
                .map(StepsOption::toMap).collect(Collectors.toList()));
    }

    /**
     * 
     * @param currentStepMap key-属性名 value-属性值<br>
     *            Map<String,Object><br>
     *            1.type---"title","status","description"<br>
     *            2."index"<br>
     *            3.title可用:localeString:{"zh_CN": "", "en": "", "alia":""}
     * 
     */
    @KSMethod
    public void setCurrentStep(Map<String, Object> currentStepMap) {
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getKey(), "setCurrentStep", currentStepMap);
    }
}
