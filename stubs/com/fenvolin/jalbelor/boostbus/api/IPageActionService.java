// Stand-in for the app's page action service: which actions each page (by key) has registered, in memory.
package com.fenvolin.jalbelor.boostbus.api;

import com.qualator.framework.service.ILocalService;

import java.util.List;

public interface IPageActionService extends ILocalService {
    void addPageActions(String page, List<String> actions);

    void removePageActions(String page);

    boolean hasPageAction(String page, String action);
}
