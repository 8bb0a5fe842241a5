/*
 * Client-side calls for bill conversion (push, push and save, before-draw, draw and the target
 * optional org lookup) that run in a remote ConvertService. Each method takes the same path: it
 * serializes the args to JSON, and it reads the source entity's main type to get its app id. It
 * then invokes the named method through DispatchServiceHelper and deserializes the returned JSON
 * string into a result class. Nothing is cached between calls.
 */
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.service.botp.ConvertService;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ConvertServiceHelper {

    /**
     * The source entity's app id picks the application that serves the call, and the method name
     * string must match a ConvertService method. The reply is cast to String before parsing, so a
     * reply of any other type throws ClassCastException.
     */
    public static ConvertOperationResult push(PushArgs args){
        String argsJson = SerializationUtils.toJsonString(args);
        MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(), "push", argsJson);
        return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
    }

    public static ConvertOperationResult pushAndSave(PushArgs args){
        String argsJson = SerializationUtils.toJsonString(args);
        MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(), "pushAndSave", argsJson);
        return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
    }

    /**
     * Parses the reply as BeforeDrawOpResult while the declared return type is
     * ConvertOperationResult, so a caller that needs BeforeDrawOpResult members must cast.
     */
    public static ConvertOperationResult beforeDraw(BeforeDrawArgs args){
        String argsJson = SerializationUtils.toJsonString(args);
        MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(), "beforeDraw", argsJson);
        return SerializationUtils.fromJsonString(resultStr, BeforeDrawOpResult.class);
    }

    public static ConvertOperationResult draw(DrawArgs args){
        String argsJson = SerializationUtils.toJsonString(args);
        MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(), "draw", argsJson);
        return SerializationUtils.fromJsonString(resultStr, ConvertOperationResult.class);
    }

    /**
     * Makes the same JSON round trip, but into GetTargetOptionalOrgsResult. The args still need a
     * source entity number, because the app id is taken from it.
     */
    public static GetTargetOptionalOrgsResult getTargetOptionalOrgs(GetTargetOptionalOrgsArgs args){
        String argsJson = SerializationUtils.toJsonString(args);
        MainEntityType dt = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        String resultStr = (String) DispatchServiceHelper.invokeBOSService(dt.getAppId(), ConvertService.class.getSimpleName(), "getTargetOptionalOrgs", argsJson);
        return SerializationUtils.fromJsonString(resultStr, GetTargetOptionalOrgsResult.class);
    }
}
