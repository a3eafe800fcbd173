/*
 * Picks one not-yet-loaded ad unit per ad kind and asks the matching manager to preload it,
 * ranking units by the metric priorities that AdAppHelper supplies. selectPreferredUnits first
 * stops if the app is quitting, if the metricPreload switch is not 1, or if there is no metric
 * list. It then handles AdMob full-screen, Facebook full-screen, AdMob native and Facebook native
 * in that order. Each kind is handled only when its manager's limit or cache check returns true,
 * and pickLowestMetricUnit chooses the unit id from that manager's status list.
 */
package com.welvelio.adsplugin.ads;

import com.welvelio.adsplugin.ads.entity.AdMetric;
import com.welvelio.adsplugin.ads.entity.AdStatusInfo;

import java.util.ArrayList;
import java.util.List;

public class AdPicker {

    private FacebookAdManager facebookAdManager;
    private AdMobManager adMobManager;

    public AdPicker(FacebookAdManager facebookAdManager, AdMobManager adMobManager) {
        this.facebookAdManager = facebookAdManager;
        this.adMobManager = adMobManager;
    }

    /**
     * 选择要预加载的广告位并预加载
     */
    public void selectPreferredUnits(){
        // 判断是否是退出
        if (AdAppHelper.getInstance(AdAppHelper.getContext()).isAppQuit()) {
            return;
        }
        // 判断配置
        if(AdAppHelper.getInstance(AdAppHelper.getContext()).getConfig().adSwitches.metricPreload != 1){
            return;
        }
        // 获取广告位指标排序
        ArrayList<AdMetric> admetrics = AdAppHelper.getInstance(AdAppHelper.getContext()).getAppAdUnitMetricSort();
        // A null or empty metric sort list leaves nothing to rank against, so no kind is
        // preloaded.
        if (admetrics == null || admetrics.size() == 0){
            return;
        }

        // AdMob全屏
        if(adMobManager.isAdLimitReached(AdType.AdMobFull)){
            //AdMob
            String id = pickLowestMetricUnit(adMobManager.getFullAdInfos());
            if(id != null){
                adMobManager.preloadFullAdById(id);
            }
        }
        // Facebook全屏
        if(facebookAdManager.isCacheFull(AdType.FacebookFull)){
            String id = pickLowestMetricUnit(facebookAdManager.getFullAdStatuses());
            if(id != null){
                facebookAdManager.preloadFullForPlacement(id);
            }
        }

        // AdMob原生
        if(adMobManager.isAdLimitReached(AdType.AdMobNativeAN)){
            //AdMob
            String id = pickLowestMetricUnit(adMobManager.getNativeAdInfos());
            if(id != null){
                adMobManager.preloadNativeAdById(id);
            }
        }
        // Facebook原生
        if(facebookAdManager.isCacheFull(AdType.FacebookNative)){
            String id = pickLowestMetricUnit(facebookAdManager.getNativeAdStatuses());
            if(id != null){
                facebookAdManager.preloadNativeForPlacement(id);
            }
        }
    }
    // 选择权重最低的广告位
    private String pickLowestMetricUnit(List<AdStatusInfo> adStatusInfos){
        ArrayList<AdStatusInfo> unloadedInfos = new ArrayList<>();
        // The starting bar is set far above the expected priorities. When no loaded unit has a
        // metric, any unloaded unit whose priority is 100000 or less can qualify.
        int lowestPriority = 100_000;
        for(AdStatusInfo info : adStatusInfos){
            // Unloaded units are the candidates. Loaded units only set the bar, which is their
            // smallest priority value.
            if(!info.loaded){
                unloadedInfos.add(info);
                continue;
            }
            AdMetric metric = AdAppHelper.getInstance(AdAppHelper.getContext()).getAdUnitMetrics(info.adUnitId);
            if(metric != null && metric.priority < lowestPriority){
                lowestPriority = metric.priority;
            }
        }
        String selected = null;
        for(AdStatusInfo info : unloadedInfos){
            AdMetric metric = AdAppHelper.getInstance(AdAppHelper.getContext()).getAdUnitMetrics(info.adUnitId);
            if(metric == null){
                continue;
            }
            // Because of the <= test and the tightening bar, a candidate must tie or beat both the
            // loaded units and earlier picks, and the last of several equal candidates wins.
            // Example: loaded priorities 5 and 3 give a bar of 3; for unloaded A=4, B=2 and C=2, A
            // is skipped, B is selected, then C replaces it, so C is returned. The result is null
            // when no candidate qualifies.
            if(metric.priority <= lowestPriority){
                lowestPriority = metric.priority;
                selected = info.adUnitId;
            }
        }
        return selected;
    }
}
