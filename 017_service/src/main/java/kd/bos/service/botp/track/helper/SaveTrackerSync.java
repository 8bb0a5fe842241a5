/*
 * Saves link data synchronously by splitting the work between two calls according to database
 * route. saveBeforeTrans takes the bill links and source bills whose route key differs from the
 * entry-link route, ignoring case. saveTrans always saves the entry links and then the bill links
 * and source bills on that same route. The two route tests are exact opposites, so when both
 * methods run, each bill-link set and each source bill is saved once.
 */
package kd.bos.service.botp.track.helper;

import kd.bos.entity.BillEntityType;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.bizentity.SourceBillInfo;

/**
 * 单据关联关系同步保存策略
 */
class SaveTrackerSync implements ISaveTracker {

    /**
     * 事务外保存：与分录关联不在同一数据库的单据关联及源单
     *
     * @param trackerContext
     * @param trackerResult
     * @param dbService
     */
    @Override
    public void saveBeforeTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult,
        BFTrackerDbService dbService) {
        // The route key of the entry-link type is the reference that every later check compares
        // against.
        String dbRouteKey = trackerContext.getTrackerTypes().getEntryTrackerType().getDBRouteKey();

        // 保存单据关联
        String dbRouteBillTracker = trackerContext.getTrackerTypes().getBillTrackerType().getDBRouteKey();
        // For example, route keys "a" and "A" count as equal, so the bill links are skipped here
        // and saved in saveTrans.
        if (!dbRouteKey.equalsIgnoreCase(dbRouteBillTracker)) {
            ISaveTracker.saveBillTrackers(trackerContext, trackerResult, dbService);
        }

        // 迭代所有源单信息
        for (SourceBillInfo sourceBillInfo : trackerResult.getSrcBillInfos().values()) {
            // 保存源单
            BillEntityType srcMainType = sourceBillInfo.getSubMainType();
            // Each source bill's route is checked separately, so one result can split its source
            // bills across the two calls.
            if (!dbRouteKey.equalsIgnoreCase(srcMainType.getDBRouteKey())) {
                ISaveTracker.saveSourceBill(trackerContext, sourceBillInfo);
            }
        }

    }

    @Override
    public void saveTrans(BFTrackerContext trackerContext, BFTrackerResult trackerResult,
        BFTrackerDbService dbService) {
        // Entry links are always saved in this call, before any bill links or source bills on the
        // same route.
        String dbRouteKey = trackerContext.getTrackerTypes().getEntryTrackerType().getDBRouteKey();
        // 保存分录关联
        ISaveTracker.saveEntryTrackers(trackerContext, trackerResult, dbService);
        // 保存与分录关联同库的单据关联
        String dbRouteBillTracker = trackerContext.getTrackerTypes().getBillTrackerType().getDBRouteKey();
        // This is the opposite of the test in saveBeforeTrans, so the bill links are saved here
        // only when they were skipped there.
        if (dbRouteKey.equalsIgnoreCase(dbRouteBillTracker)) {
            ISaveTracker.saveBillTrackers(trackerContext, trackerResult, dbService);
        }

        // 迭代所有源单信息
        for (SourceBillInfo sourceBillInfo : trackerResult.getSrcBillInfos().values()) {
            // 保存源单
            BillEntityType srcMainType = sourceBillInfo.getSubMainType();
            // Source bills on the entry-link route are saved here, which is the opposite set from
            // those handled by saveBeforeTrans.
            if (dbRouteKey.equalsIgnoreCase(srcMainType.getDBRouteKey())) {
                ISaveTracker.saveSourceBill(trackerContext, sourceBillInfo);
            }
        }
    }

}
