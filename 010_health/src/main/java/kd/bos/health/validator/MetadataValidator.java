package kd.bos.health.validator;

import java.util.List;

import kd.bos.health.validate.HealthResult;
import kd.bos.health.validate.HealthValidateMetaData;

/**
 * 表单元数据校验规则的基类：每条规则检查一张表单的元数据，返回发现的问题
 */
public abstract class MetadataValidator {

    /**
     * Checks one form's metadata and returns what it finds; a rule may return null or an empty
     * list when nothing is wrong.
     */
    public abstract List<HealthResult> execute(HealthValidateMetaData data);
}
