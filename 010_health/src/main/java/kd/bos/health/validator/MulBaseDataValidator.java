/*
 * Scans an entity's XML metadata for multi-select base-data field elements that have no oid
 * attribute, and reports each one whose linked entity id is absent, blank or cannot be loaded as
 * form runtime metadata. Each report is a field-level result carrying the entity number and name,
 * the field's Id and FieldRemoveRepair as its repair. Fields that pass add nothing, so an empty
 * list means no problems were found.
 */
package kd.bos.health.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.health.validate.HealthMetaDataResult;
import kd.bos.health.validate.HealthResult;
import kd.bos.health.validate.HealthValidateMetaData;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 *多选基础资料字段关联的基础资料不允许为空且必须存在
 *
 */
public class MulBaseDataValidator extends MetadataValidator {
    @Override
    public List<HealthResult> execute(HealthValidateMetaData data) {
        String number = data.getNumber();
        String name = data.getName();
        Element root = data.getEntityXmlData();
        // The leading // searches the whole document, and not(@oid) keeps only elements without an
        // oid attribute.
        List<Node> nodeList = root.selectNodes("//MulBasedataField[not(@oid)]");
        List<HealthResult> results = new ArrayList<>();
        for (Node node : nodeList) {
            Node nameNode = node.selectSingleNode(".//Key");
            Node idNode = node.selectSingleNode(".//Id");
            Node entityNode = node.selectSingleNode(".//BaseEntityId");
            String basedataName=nameNode.getText();
            HealthMetaDataResult metaResult = new HealthMetaDataResult("field");
            metaResult.setNumber(number);
            metaResult.setName(name);
            metaResult.setMetadataField(idNode.getText());
            metaResult.setRepairClass("kd.bos.health.repair.FieldRemoveRepair");
            if(entityNode!=null) {
                String basedataEntityId = entityNode.getText();
                //判断关联的基础资料是否存在
                if(StringUtils.isBlank(basedataEntityId)) {
                    metaResult.setReturnText(basedataName+":多选基础资料关联为空");
                    results.add(metaResult);
                }else {
                    try {
                        // Only whether this call throws matters, since the loaded metadata is
                        // discarded; any exception is reported as a missing base data entity.
                        MetadataDao.readRuntimeMeta(basedataEntityId, MetaCategory.Form);
                    }catch (Exception e) {
                        metaResult.setReturnText(basedataName+":关联的基础资料不存在");
                        results.add(metaResult);
                    }
                }
            }else {
                metaResult.setReturnText(basedataName+":多选基础资料不能为空");
                results.add(metaResult);
            }
        }
        return results;
    }
}
