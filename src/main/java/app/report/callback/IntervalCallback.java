package app.report.callback;

/**
 * 上传间隔门槛更新后的回调
 */
public interface IntervalCallback {
    /**
     * 当上传间隔门槛更新后的回调
     *
     * @param interval 新的上传间隔门槛
     */
    public void onIntervalChanged(long interval);
}
