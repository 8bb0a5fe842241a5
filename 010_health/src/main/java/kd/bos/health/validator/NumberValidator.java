package kd.bos.health.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.health.validate.HealthMetaDataResult;
import kd.bos.health.validate.HealthResult;
import kd.bos.health.validate.HealthValidateMetaData;

/**
 *名称不允许带有废弃、旧、数字、测试、括号
 *
 */
public class NumberValidator extends MetadataValidator {
    /**
     * Checks the number against the same list as the name check but without the full-width
     * parentheses. Returns one result on the first hit, otherwise null.
     */
    @Override
    public List<HealthResult> execute(HealthValidateMetaData data) {
        String number = data.getNumber();
        String name = data.getName();
        String rule = "废弃,旧,1,2,3,4,5,6,7,8,9,0,测试,括号,(,)";
        String []rules=rule.split(",");
        List<HealthResult> list = new ArrayList<>();
        for (int i = 0; i < rules.length; i++) {
            String thisRule=rules[i];
            HealthMetaDataResult metaResult = new HealthMetaDataResult("name");
            // A null number throws a NullPointerException; no bos_namerepair form is set on this
            // result.
            if(number.contains(thisRule)){
                metaResult.setName(name);
                metaResult.setNumber(number);
                metaResult.setReturnText("名称带有：废弃、旧、数字、测试、括号 ()");
                metaResult.setRepairClass("kd.bos.health.repair.NameRepair");
                list.add(metaResult);
                return list;
            }
        }
        return null;
    }

}
