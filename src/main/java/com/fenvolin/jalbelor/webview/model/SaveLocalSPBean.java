/*
 * Holds a last timestamp and a map from string keys to TimeBean entries, each pairing a save time
 * with an age value.
 */
package com.fenvolin.jalbelor.webview.model;

import java.util.Map;

public class SaveLocalSPBean {
    public Long lastTimeStramp;
    public static class TimeBean{
        public Long saveTime;
        public int diskAge;
        public TimeBean(){}
        public TimeBean(Long saveTime, int diskAge){
            this.saveTime = saveTime;
            this.diskAge = diskAge;
        }
    }
    public Map<String, TimeBean> map;
}
