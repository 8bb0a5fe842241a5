/*
 * Picks one related organization id for a conversion formula from a source org id, a direction
 * flag, two org-function codes and an optional Boolean. call validates the arguments and asks
 * OrgUnitServiceHelper for candidate orgs: downstream ones when the direction is "0", upstream
 * ones otherwise. It then chooses among the candidates, using a context variable read by
 * getFirstOrgId and the function check in checkOrgFunc. Each outcome is logged, and 0L is returned
 * when no org qualifies.
 */
package kd.bos.service.botp.convert.func;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class GetRelationOrg extends AbstractBOTPFuncImpl {

    private static final Log log = LogFactory.getLog(GetRelationOrg.class);

    @Override
    public String getName() {
        return "GetRelationOrg";
    }

    /**
     * Returns a new instance bound to the given context, which getFirstOrgId reads through
     * getContext.
     */
    @Override
    public BOSUDFunction getInstance(ExpressionContext expressionContext) {

        return new GetRelationOrg(expressionContext);
    }

    public GetRelationOrg() {
    }

    public GetRelationOrg(ExpressionContext context) {
        super(context);
    }

    @Override
    public Object call(Object... args) {
        // 获取参数
        Long orgId;
        // 委托方向：0由委托方组织创建受托方组织业务数据,1由受托方组织创建委托方组织业务数据
        String direction;
        String formViewType;// 委托方组织类型
        String toViewType;// 受托方组织类型
        // 是否优先本组织
        boolean isIncludeFromOrgSelf = true;
        // At least four arguments are required. A fifth is used only when it is a Boolean;
        // otherwise the source org stays preferred.
        if (args.length >= 4) {
            orgId = (Long) args[0];
            direction = (String) args[1];
            formViewType = (String) args[2];
            toViewType = (String) args[3];
            if (args.length > 4 && args[4] instanceof Boolean) {
                isIncludeFromOrgSelf = (Boolean) args[4];
            }
        } else
            // 参数不满足时，抛出提示
            throw new KDBizException(ResManager.loadKDString("函数GetRelationOrg的参数不够，参数包括'源组织'、'委托方向'、'委托方组织职能'、'受托方组织职能'",
                    "GetRelationOrg_0", "bos-mservice-operation", new Object[0]));
        // 判断组织职能
        boolean isEntrust = StringUtils.equalsIgnoreCase(direction, "0");// 0由委托方组织创建受托方组织业务数据；1由受托方组织创建委托方组织业务数据
        // In direction "0" the candidates must have toViewType. Any other direction, including
        // null, must have formViewType, which may be blank, and checkOrgFunc then accepts every
        // org.
        String targetOrgFunc = isEntrust ? toViewType : formViewType;

        // 受托组织职能不能为空
        if (StringUtils.isBlank(toViewType)) {
            throw new KDBizException(
                    ResManager.loadKDString("函数GetRelationOrg的'受托组织职能'参数不能为空", "GetRelationOrg_1", "bos-mservice-operation", new Object[0]));
        }

        // A null or zero source org skips every lookup and yields 0L.
        if (orgId != null && Long.compare(0L, orgId) != 0) {

            // 尝试获取全局变量botp_firstrelationorgid
            Long firstOrgId = getFirstOrgId();

            // 根据查询方向，寻找所有可传递组织
            List<Long> relationOrgs = null;
            StringBuilder sb = new StringBuilder();// 日志用
            if (isEntrust) {// 正向查找，orgId为委托方
                relationOrgs = OrgUnitServiceHelper.getAllToOrg(formViewType, toViewType, orgId);
                sb.append("GetRelationOrg.getAllToOrg(").append("formViewType:= '").append(formViewType).append("',");
                sb.append("toViewType:= '").append(toViewType).append("',");
                sb.append("orgId:= ").append(orgId).append(")");

            } else {// 反向查找，orgId为受托方
                relationOrgs = OrgUnitServiceHelper.getFromOrgs(toViewType, orgId, formViewType);
                sb.append("GetRelationOrg.getAllToOrg(").append("toViewType:= '").append(toViewType).append("',");
                sb.append("orgId:= ").append(orgId).append(",");
                sb.append("formViewType:= '").append(formViewType).append("')");
            }

            // 未找到可传递组织，返回0
            if (relationOrgs.isEmpty()) {
                sb.append(" relationOrgs is empty, return 0L");
                log.info(sb.toString());
                return 0L;
            } else if (relationOrgs.size() == 1) {// 仅找到一个可传递组织，返回
                sb.append("relationOrgs = [").append(relationOrgs.get(0)).append("]");
                log.info(sb.toString());
                return relationOrgs.get(0);
            } else {// 存在多个组织，选择组织
                sb.append("relationOrgs = [");
                // The log lists at most five ids. For example, seven candidates log the first five
                // and then "... total 7 orgs".
                for (int i = 0; i < relationOrgs.size(); i++) {
                    if (i >= 5) {
                        sb.append("... total ").append(relationOrgs.size()).append(" orgs");
                        break;
                    }
                    if (i > 0)
                        sb.append(",");
                    sb.append(relationOrgs.get(i));
                }
                sb.append("]");

                // 判断第一条实体的组织是否可传递且具备组织职能，若符合，即返回第一条实体组织
                if (firstOrgId != null && relationOrgs.contains(firstOrgId)
                        && this.checkOrgFunc(firstOrgId, targetOrgFunc)) {
                    sb.append(" return inputOrgParam : ").append(firstOrgId);
                    log.info(sb.toString());
                    return firstOrgId;
                }

                // 判断原单组织是否可传递且具备组织职能，若符合，即返回原单组织
                if (isIncludeFromOrgSelf && relationOrgs.contains(orgId)
                        && this.checkOrgFunc(orgId, targetOrgFunc)) {
                    sb.append(" return srcOrgId : ").append(orgId);
                    log.info(sb.toString());
                    return orgId;
                }

                // 从可传递组织中寻找第一个具备组织职能的组织
                for (long l : relationOrgs) {
                    long id = l;
                    if (this.checkOrgFunc(id, targetOrgFunc)) {
                        sb.append(" return ").append(id);
                        log.info(sb.toString());
                        return id;
                    }
                }
                // Reached when several candidates exist but none has the required function.
                sb.append("return 0");
                log.info(sb.toString());
                return 0L;
            }

        } else {
            log.info(String.format("orgId = %s, return 0L", orgId));
            return 0L;
        }

    }

    /**
     * Returns null when the variable botp_firstrelationorgid is absent, which skips the
     * first-priority step. When present, its value is parsed as a Long, with "0" as the default.
     */
    private Long getFirstOrgId() {
        if (getContext().getOption().containsVariable("botp_firstrelationorgid")) {
            return Long.valueOf(getContext().getOption().getVariableValue("botp_firstrelationorgid", "0"));
        }
        return null;
    }

    /**
     * A blank function code imposes no requirement. Otherwise an org qualifies only when getBizOrg
     * finds it under that function, that is, when it returns a non-null object.
     */
    private boolean checkOrgFunc(Long orgId, String orgFunc) {
        if (StringUtils.isBlank(orgFunc)) // 无组织职能时不作要求
            return true;
        OrgServiceHelper orgServiceHelper = new OrgServiceHelper();
        DynamicObject orgObj = orgServiceHelper.getBizOrg(orgId, orgFunc);
        if (orgObj != null)
            return true;
        else
            return false;

    }

}
