/*
 * Subclasses the AndroidX FileProvider without changes, under its own class name.
 */
package com.qualator.lib.wdfinancial.provider;

import androidx.core.content.FileProvider;

public class FinancialFileProvider extends FileProvider {
}
