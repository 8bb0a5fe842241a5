/*
 * Reports user avatar field elements without an oid attribute whose RefBaseFieldId child is absent
 * or blank. Results follow the same shape as the other field validators: one per failing field,
 * keyed by its Id, with FieldRemoveRepair attached. A non-blank reference is accepted without
 * checking that the named field exists.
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
 *员工头像字段关联的基础资料字段不允许为空
 *
 */
public class UserAvatarFieldValidator extends MetadataValidator {
    @Override
    public List<HealthResult> execute(HealthValidateMetaData data) {
        String number = data.getNumber();
        String name = data.getName();
        Element root = data.getEntityXmlData();
        List<Node> nodeList = root.selectNodes("//UserAvatarField[not(@oid)]");
        List<HealthResult> results = new ArrayList<>();
        for (Node node : nodeList) {
            Node nameNode = node.selectSingleNode(".//Key");
            Node idNode = node.selectSingleNode(".//Id");
            // RefBaseFieldId is searched among all descendants, so the first match is used if the
            // element nests more than one.
            Node entityNode = node.selectSingleNode(".//RefBaseFieldId");
            String basedataName=nameNode.getText();
            HealthMetaDataResult metaResult = new HealthMetaDataResult("field");
            metaResult.setNumber(number);
            metaResult.setName(name);
            metaResult.setMetadataField(idNode.getText());
            metaResult.setRepairClass("kd.bos.health.repair.FieldRemoveRepair");
            if(entityNode!=null) {
                String basedataEntityId = entityNode.getText();
                //判断关联的基础资料字段是否为空
                if(StringUtils.isBlank(basedataEntityId)) {
                    metaResult.setReturnText(basedataName+":员工头像基础资料关联为空");
                    results.add(metaResult);
                }
            }else {
                metaResult.setReturnText(basedataName+":员工头像基础资料不能为空");
                results.add(metaResult);
            }
        }
        // Results keep the document order in which the avatar fields were found.
        return results;
    }
}
