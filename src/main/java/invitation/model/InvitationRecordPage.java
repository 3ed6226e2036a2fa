/*
 * Pairs a page timestamp with the rewards listed on that page.
 */
package invitation.model;

import java.util.List;

public class InvitationRecordPage {
    public long timestamp;
    public List<InvitationReward> rewards;
}
