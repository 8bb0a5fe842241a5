/*
 * Static helpers for conversion-rule metadata and entity table definitions, with no state kept
 * between calls. Rule metadata loads through a new ConvertRuleReader, rule elements come from
 * ConvertRuleCache, and convert paths and bills come from a new ConvertDataService. Saves and
 * deletes go to ConvertRuleWriter, while link sets and table definitions come from
 * EntityMetadataCache.
 */
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;

import kd.bos.botp.ConvertDataService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.ConvertRuleWriter;

public class ConvertMetaServiceHelper {

    public static ConvertRuleMetadata loadMeta(String id, boolean runtime) {
        ConvertRuleReader reader = new ConvertRuleReader();
        return reader.loadMeta(id, runtime);
    }

    public static List<ConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
        ConvertRuleReader reader = new ConvertRuleReader();
        return reader.loadMetas(sourceEntityNumber, targetEntityNumber);
    }

    /**
     * Reads through ConvertRuleCache, not the reader, and so yields ConvertRuleElement objects,
     * not ConvertRuleMetadata.
     */
    public static ConvertRuleElement loadRule(String ruleId) {
        return ConvertRuleCache.loadRule(ruleId);
    }

    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        return ConvertRuleCache.loadRules(sourceEntityNumber, targetEntityNumber);
    }

    public static List<ConvertPath> loadAllConvertPaths() {
        ConvertDataService reader = new ConvertDataService();
        return reader.loadAllConvertPaths();
    }

    public static List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
        ConvertDataService reader = new ConvertDataService();
        return reader.loadConvertBills(entityNumber, opType);
    }

    /**
     * The save and delete methods return the writer's Map result unchanged, and saveDefaultStatus
     * returns nothing.
     */
    public static Map<String, Object> save(ConvertRuleMetadata metadata) {
        return ConvertRuleWriter.save(metadata);
    }

    public static void saveDefaultStatus(ConvertRuleMetadata meta) {
        ConvertRuleWriter.saveDefaultStatus(meta);
    }

    public static Map<String, Object> delete(String[] ruleIds) {
        return ConvertRuleWriter.delete(ruleIds);
    }

    public static Map<String, Object> delete(String sourceEntityNumber, String targetEntityNumber) {
        return ConvertRuleWriter.delete(sourceEntityNumber, targetEntityNumber);
    }

    public static LinkSetElement loadLinkSet(String entityNumber) {
        return EntityMetadataCache.getLinkSet(entityNumber);
    }


    /**
     * Passes entityNumber as both arguments, so loadMainTableDefine("x") makes the same call as
     * loadTableDefine("x", "x").
     */
    public static TableDefine loadMainTableDefine(String entityNumber) {
       return EntityMetadataCache.loadTableDefine(entityNumber, entityNumber);
    }

    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        return EntityMetadataCache.loadTableDefine(entityNumber, entityKey);
    }


    /**
     * Looks up by numeric table id in place of an entity number and key.
     */
    public static TableDefine loadTableDefine(Long tableId) {
        return EntityMetadataCache.loadTableDefine(tableId);
    }
}
