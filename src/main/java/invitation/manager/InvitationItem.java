/*
 * Defines one invited user's entry: reading its info, folding rank into score, merging server data
 * and sending an invite request.
 */
package invitation.manager;

import invitation.model.InvitationInfo;

public interface InvitationItem extends Comparable<InvitationItem> {
    InvitationInfo getInfo();

    void updateRank(int remark);

    void applyInfo(InvitationInfo info);

    void invite();
}
