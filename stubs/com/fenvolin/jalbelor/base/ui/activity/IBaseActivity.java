// Stand-in for the base module's page interface: page result for the opener and the page alias it was opened under.
package com.fenvolin.jalbelor.base.ui.activity;

import android.content.Intent;

public interface IBaseActivity {

    /** Intent extra in which the page router puts the alias a page was opened under. */
    String EXTRA_PAGE_ALIAS = "page_alias";

    /** The result handed back to whoever opened this page (Activity.setResult). */
    void setSupportCallbackResult(int resultCode, Intent data);

    /** The page alias this activity was opened under; null when it was not opened by alias. */
    String getCurPageAlias();
}
