// Stand-in for the app's page action service ("page_action_service"): page actions kept in memory.
package com.fenvolin.jalbelor.boostbus;

import com.fenvolin.jalbelor.boostbus.api.IPageActionService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageActionServiceImpl implements IPageActionService {
    private final Map<String, Set<String>> mActions = new HashMap<>();

    @Override
    public synchronized void addPageActions(String page, List<String> actions) {
        if (page == null || actions == null) {
            return;
        }
        Set<String> set = mActions.get(page);
        if (set == null) {
            set = new LinkedHashSet<>();
            mActions.put(page, set);
        }
        set.addAll(actions);
    }

    @Override
    public synchronized void removePageActions(String page) {
        mActions.remove(page);
    }

    @Override
    public synchronized boolean hasPageAction(String page, String action) {
        Set<String> set = mActions.get(page);
        return set != null && set.contains(action);
    }
}
