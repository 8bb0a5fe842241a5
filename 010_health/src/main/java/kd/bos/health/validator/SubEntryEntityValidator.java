/*
 * Checks subentry entity elements without an oid attribute and flags each whose ParentId child is
 * missing or has blank text. Flagged entries become field-level results keyed by the entry's Id,
 * with FieldRemoveRepair as the repair. An entry with any non-blank ParentId passes, whether or
 * not that parent exists.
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
 *依赖父单据体缺少父单据体字段名称
 *
 */
public class SubEntryEntityValidator extends MetadataValidator {
    @Override
    public List<HealthResult> execute(HealthValidateMetaData data) {
        String number = data.getNumber();
        String name = data.getName();
        Element root = data.getEntityXmlData();
        List<Node> nodeList = root.selectNodes("//SubEntryEntity[not(@oid)]");
        List<HealthResult> results = new ArrayList<>();
        for (Node node : nodeList) {
            Node nameNode = node.selectSingleNode(".//Key");
            Node idNode = node.selectSingleNode(".//Id");
            // An absent ParentId node and an empty one are reported with different messages; both
            // use the entry's Key text as the label.
            Node entityNode = node.selectSingleNode(".//ParentId");
            String basedataName=nameNode.getText();
            HealthMetaDataResult metaResult = new HealthMetaDataResult("field");
            metaResult.setNumber(number);
            metaResult.setName(name);
            metaResult.setMetadataField(idNode.getText());
            metaResult.setRepairClass("kd.bos.health.repair.FieldRemoveRepair");
            if(entityNode!=null) {
                String basedataEntityId = entityNode.getText();
                //判断关联的父单据体是否为空
                if(StringUtils.isBlank(basedataEntityId)) {
                    metaResult.setReturnText(basedataName+":父单据体字段名为空");
                    results.add(metaResult);
                }
            }else {
                metaResult.setReturnText(basedataName+":父单据体字段不能为空");
                results.add(metaResult);
            }
        }
        return results;
    }
}
