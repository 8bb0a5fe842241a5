/*
 * Serves an API call that maps the appNumber parameter to an application id. It returns the ids of
 * the conversion rules tied to that application, loaded through ConvertDataService.
 */
package kd.bos.service.metadata.openapi;

import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.botp.ConvertDataService;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * QueryConvertRuleIdApiPlugin
 * 根据应用id查询关联转换规则
 */
public class QueryConvertRuleIdApiPlugin implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try{
            // A missing appNumber becomes the text "null". Any exception is wrapped by
            // ApiResult.ex.
            String appNum = String.valueOf(params.get("appNumber"));
            String appId = BizAppServiceHelp.getAppIdByAppNumber(appNum);
            List<String> data = loadConvertRuleIdsByAppId(appId);
            return ApiResult.success(data);
        }catch (Exception e){
            return ApiResult.ex(e);
        }
    }

    private List<String> loadConvertRuleIdsByAppId(String appId){
        ConvertDataService service = new ConvertDataService();

        return service.loadConvertRuleIdsByAppId(appId);
    }
}
