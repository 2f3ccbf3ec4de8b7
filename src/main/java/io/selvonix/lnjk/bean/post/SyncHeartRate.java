/*
 * Plain holder of five public string fields describing one heart-rate reading.
 */
package io.selvonix.lnjk.bean.post;

public class SyncHeartRate {
    public String macAddress;
    public String testDate;
    public String testTime;
    public String heartbeat;
    public String testType;
}
