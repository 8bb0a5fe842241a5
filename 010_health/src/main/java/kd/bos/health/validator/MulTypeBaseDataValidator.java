/*
 * Reports multi-category base-data field elements without an oid attribute whose BaseEntityId
 * child is absent or blank. Each offending field gives one field-level result with
 * FieldRemoveRepair as its repair. Unlike the multi-select check, a non-blank id is not looked up,
 * so an id that points to nothing passes here.
 */
package kd.bos.health.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.health.validate.HealthMetaDataResult;
import kd.bos.health.validate.HealthResult;
import kd.bos.health.validate.HealthValidateMetaData;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 *多类别基础资料字段的基础资料类型不允许为空
 *
 */
public class MulTypeBaseDataValidator extends MetadataValidator {
    @Override
    public List<HealthResult> execute(HealthValidateMetaData data) {
        String number = data.getNumber();
        String name = data.getName();
        Element root = data.getEntityXmlData();
        List<Node> nodeList = root.selectNodes("//ItemClassTypeField[not(@oid)]");
        List<HealthResult> results = new ArrayList<>();
        for (Node node : nodeList) {
            Node nameNode = node.selectSingleNode(".//Key");
            Node idNode = node.selectSingleNode(".//Id");
            // The first BaseEntityId descendant is taken; an absent node and a node with blank
            // text give different messages, so the two cases can be told apart.
            Node entityNode = node.selectSingleNode(".//BaseEntityId");
            String basedataName=nameNode.getText();
            // A result object is built for every field but is added to the list only when a check
            // fails.
            HealthMetaDataResult metaResult = new HealthMetaDataResult("field");
            metaResult.setNumber(number);
            metaResult.setName(name);
            metaResult.setMetadataField(idNode.getText());
            metaResult.setRepairClass("kd.bos.health.repair.FieldRemoveRepair");
            if(entityNode!=null) {
                String basedataEntityId = entityNode.getText();
                //判断关联的基础资料类型是否为空
                if(StringUtils.isBlank(basedataEntityId)) {
                    metaResult.setReturnText(basedataName+":多类别基础资料类型关联为空");
                    results.add(metaResult);
                }
            }else {
                metaResult.setReturnText(basedataName+":多类别基础资料类型不能为空");
                results.add(metaResult);
            }
        }
        return results;
    }
}
