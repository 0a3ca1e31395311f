package com.baidu;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;

/**
 * Takes the engine's cloud results into the data manager's result list: results of a type the bar
 * can't show, and those already shown as often as their cap allows, are dropped; suggestion
 * results get the request's suggestion action.
 */
public class CloudCacheManager {

    /**
     * @return false when the answer came for an older request than the current one
     */
    public boolean prepareServices(CloudOutputService[] results, ConversionEngine checker, SugAction sugAction,
            DisplayCountStore stats) {
        if (checker != null && checker.isStale()) {
            return false;
        }
        CloudDataManager manager = CloudDataManager.getInstance();
        for (CloudOutputService service : results) {
            if (service == null || !service.isTypeValid()) {
                continue;
            }
            if (stats != null && !stats.shouldDisplay(service.id, service.displayTimes)) {
                continue;
            }
            if (sugAction != null && (service.type == CloudOutputService.CLOUD_OUTPUT_SERVICE_TYPE_SUG
                    || service.type == CloudOutputService.CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM)) {
                service.setSugAction(sugAction);
            }
            manager.setResult(service);
        }
        return true;
    }
}
