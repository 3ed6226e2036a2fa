/*
 * Holds one reward entry with its times, config id, amount and status. The display text is
 * produced from the matching reward config's template.
 */
package invitation.model;

import common.config.model.InviteReward;

import invitation.data.InvitationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InvitationReward {
    private long createTime;
    private long startTime;
    private int configId;
    private int amount;
    private int status;

    public String getFormattedTime() {
        // A createTime of 0 falls back to startTime. Both are read as epoch milliseconds and
        // formatted in the device's default time zone.
        Date date = createTime == 0 ? new Date(startTime) : new Date(createTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDescription() {
        InviteReward config = InvitationManager.getConfig(configId);
        if (config == null)
            return "";
        // Returns an empty string when no config exists for configId. Otherwise every "{remark}"
        // in the template becomes the amount, e.g. amount 50 gives "50".
        return config.getTemplate().replace("{remark}", amount + "");
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
