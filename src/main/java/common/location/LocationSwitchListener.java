package common.location;

/**
 * 定位开关变更监听器
 */
public interface LocationSwitchListener {
    /**
     * 定位开关状态变更
     */
    void onSwitchChanged(boolean switchValue);
}
