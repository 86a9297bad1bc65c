/*
 * Inherits all of BaseWebViewActivity unchanged and adds no members.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

public class NewTaskWebViewActivity extends BaseWebViewActivity {

}
