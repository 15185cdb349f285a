/*
 * Plain holder for the Wi-Fi and mobile upload interval and count thresholds, all nullable.
 */
package app.report.config;

public class ThresholdConfig {

    // 使用wifi条件下的上传间隔门槛
    public Long wifiInterval;
    // 使用wifi条件下的上传数量门槛
    public Long wifiSize;
    // 使用移动网络条件下的上传间隔门槛
    public Long mobileInterval;
    // 使用移动网络条件下的上传数量门槛
    public Long mobileSize;
}
