/*
 * Exposes bill conversion (push, push-and-save, draw preparation, draw and target org lookup)
 * through a string-in, string-out interface. Each method deserializes its JSON argument into the
 * matching args type and opens a trace span named sourceEntity.operation.targetEntity. It then
 * delegates to a new ConvertEngine and serializes the engine's result back to JSON. The engine is
 * created per call, so no state is shared between calls.
 */
package kd.bos.service.botp;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.service.botp.convert.ConvertEngine;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class ConvertServiceImpl implements ConvertService {

    /**
     * Component name given to every trace span this service opens.
     */
    private static final String CONVERT_SERVICE = "ConvertService";

    @Override
    public String push(String argsJson) {
        PushArgs args = SerializationUtils.fromJsonString(argsJson, PushArgs.class);
        // The span name is built from the entity numbers, for example source "a" and target "b"
        // give "a.push.b". Try-with-resources closes the span even when the engine throws.
        try (TraceSpan span = Tracer.create(CONVERT_SERVICE, String.format("%s.push.%s", args.getSourceEntityNumber(), args.getTargetEntityNumber()))) {
            ConvertEngine engine = new ConvertEngine();
            ConvertOperationResult result = engine.push(args);
            return SerializationUtils.toJsonString(result);
        }
    }

    @Override
    public String pushAndSave(String argsJson) {
        PushArgs args = SerializationUtils.fromJsonString(argsJson, PushArgs.class);
        // This span uses the same ".push." name as push, so push and pushAndSave calls appear
        // under identical span names in traces.
        try (TraceSpan span = Tracer.create(CONVERT_SERVICE, String.format("%s.push.%s", args.getSourceEntityNumber(), args.getTargetEntityNumber()))) {
            ConvertEngine engine = new ConvertEngine();
            ConvertOperationResult result = engine.pushAndSave(args);
            return SerializationUtils.toJsonString(result);
        }
    }

    @Override
    public String beforeDraw(String argsJson) {
        BeforeDrawArgs args = SerializationUtils.fromJsonString(argsJson, BeforeDrawArgs.class);
        // Arguments are parsed before the span opens, so a JSON parsing failure is not recorded
        // inside a span.
        try (TraceSpan span = Tracer.create(CONVERT_SERVICE, String.format("%s.beforeDraw.%s", args.getSourceEntityNumber(), args.getTargetEntityNumber()))) {
            ConvertEngine engine = new ConvertEngine();
            ConvertOperationResult result = engine.beforeDraw(args);
            return SerializationUtils.toJsonString(result);
        }
    }

    @Override
    public String draw(String argsJson) {
        DrawArgs args = SerializationUtils.fromJsonString(argsJson, DrawArgs.class);
        try (TraceSpan span = Tracer.create(CONVERT_SERVICE, String.format("%s.draw.%s", args.getSourceEntityNumber(), args.getTargetEntityNumber()))) {
            ConvertEngine engine = new ConvertEngine();
            ConvertOperationResult result = engine.draw(args);
            return SerializationUtils.toJsonString(result);
        }
    }

    @Override
    public String getTargetOptionalOrgs(String argsJson) {
        GetTargetOptionalOrgsArgs args = SerializationUtils.fromJsonString(argsJson, GetTargetOptionalOrgsArgs.class);
        // The org lookup returns a GetTargetOptionalOrgsResult rather than a
        // ConvertOperationResult. It is still serialized to JSON like the other results.
        try (TraceSpan span = Tracer.create(CONVERT_SERVICE, String.format("%s.getTargetOptionalOrgs.%s", args.getSourceEntityNumber(), args.getTargetEntityNumber()))) {
            ConvertEngine engine = new ConvertEngine();
            GetTargetOptionalOrgsResult result = engine.getTargetOptionalOrgs(args);
            return SerializationUtils.toJsonString(result);
        }
    }
}
