// Stand-in for the image loader's file target: receives the loaded image as a cache file.
package com.qualator.lib.imagehunter.impl;

import com.qualator.lib.imagehunter.Target;

import java.io.File;

public class FileTarget extends Target<File> {

    @Override
    public void onLoadCompleted(Object tag, File resource) {
    }
}
