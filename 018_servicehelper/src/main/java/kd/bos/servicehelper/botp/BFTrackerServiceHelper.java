/*
 * Static pass-through helpers for business-flow tracking queries on linked source and target rows
 * and bills. Each method builds a fresh BusinessFlowDataService, forwards its arguments unchanged
 * and returns that service's result as is, so no state is shared and calls can come in any order.
 * Entry-level methods take an entity number, an entry key and entry ids, and bill-level methods
 * take bill ids.
 */
package kd.bos.servicehelper.botp;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.botp.BusinessFlowDataService;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

public class BFTrackerServiceHelper {

    /**
     * The LinkUp methods here and the LinkDown methods below mirror each other: they take the same
     * entity number, entry key and entry id array, and each calls the service method of its own
     * name.
     */
    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryKey, Long[] entryIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadLinkUpNodes(entityNumber, entryKey, entryIds);
    }

    /**
     * The Dirt variant differs only in which service method it calls, and its arguments go over
     * exactly as in loadLinkUpNodes.
     */
    public static List<BFRowLinkUpNode> loadDirtLinkUpNodes(String entityNumber, String entryKey, Long[] entryIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadDirtLinkUpNodes(entityNumber, entryKey, entryIds);
    }

    /**
     * Bill-level form: it takes bill ids in place of an entry key and entry ids, and forwards
     * onlyDirtSource without reading it.
     */
    public static Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds, boolean onlyDirtSource) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadBillLinkUpNodes(entityNumber, billIds, onlyDirtSource);
    }

    public static List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] entryIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadLinkDownNodes(entityNumber, entryKey, entryIds);
    }

    public static List<BFRowLinkDownNode> loadDirtLinkDownNodes(String entityNumber, String entryKey, Long[] entryIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadDirtLinkDownNodes(entityNumber, entryKey, entryIds);
    }

    public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds, boolean onlyDirtTarget) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadBillLinkDownNodes(entityNumber, billIds, onlyDirtTarget);
    }

    /**
     * Returns BFRow lists instead of link nodes, and does no null or empty check on the ids.
     */
    public static List<BFRow> loadSourceRowIds(String entityNumber, String entryKey, Long[] entryIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadSourceRowIds(entityNumber, entryKey, entryIds);
    }

    public static List<BFRow> loadTargetRowIds(String entityNumber, String entryKey, Long[] entryIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadTargetRowIds(entityNumber, entryKey, entryIds);
    }

    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.findSourceBills(entityNumber, billIds);
    }

    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.findTargetBills(entityNumber, billIds);
    }

    /**
     * List counterpart of loadBillLinkUpNodes: it takes the same arguments, but the service
     * returns flat BFRow rows in place of a map.
     */
    public static List<BFRow> loadBillLinkUp(String entityNumber, Long[] billIds, boolean onlyDirtSource) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadBillLinkUp(entityNumber, billIds,onlyDirtSource);
    }

    public static List<BFRow> loadBillLinkDown(String entityNumber, Long[] billIds, boolean onlyDirtTarget) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.loadBillLinkDown(entityNumber, billIds,onlyDirtTarget);
    }


    /**
     * Bill-level check. The overload at the end of the class asks the same question for a single
     * entry through an entry key and an entry id.
     */
    public static boolean isPush(String entityNumber, Long billId) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.isPush(entityNumber, billId);
    }


    /**
     * Returns BFRow lists under Long keys, unlike findSourceBills and findTargetBills, which
     * return sets of ids under String keys.
     */
    public static Map<Long, List<BFRow>> findDirtTargetBills(String entityNumber, Long[] billIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.findDirtTargetBills(entityNumber, billIds);
    }


    public static Map<Long, List<BFRow>> findDirtSourceBills(String entityNumber, Long[] billIds) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.findDirtSourceBills(entityNumber, billIds);
    }



    public static boolean isPush(String entityNumber, String entryKey, Long entryId) {
        BusinessFlowDataService service = new BusinessFlowDataService();
        return service.isPush(entityNumber, entryKey, entryId);
    }
}
