/*
 * Declares the callbacks through which results are delivered to a listener. Every method takes an
 * int type first, followed by ids, flags, text, lists or profile and friend models. With no
 * default methods, every concrete implementer must supply all of them, including the ones it
 * ignores.
 */
package common.cache;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;

import friend.model.PeerRecord;
import friend.model.PeerRecordWithFlag;

import profile.data.DefeatInfo;
import profile.data.PraiseInfo;
import profile.data.ProfileCounts;

import java.util.List;

public interface RemoteCallback {
    void onEventA(int type);
    
    void onEventB(int type, int id);
    
    void onEventC(int type, int id, int flag);
    
    void onEventD(int type, int id, int param1, int param2);
    
    void onEventE(int type, int event, int threshold, int flagA, int flagB);
    
    void onEventF(int type, int id, int flagA, int flagB, int flagC, int flagD);
    
    void onFriendListEvent(int type, int id, int flagA, int flagB, int flagC, List<PeerRecord> records);
    
    void onFriendListPageEvent(int type, int pageToken, int currentPage, int nextPage, List<PeerRecord> records);
    
    void onTextEvent(int type, int id, String text);
    
    void onTextWithCodeEvent(int type, int id, String error, int errorCode);
    
    /**
     * Following and followers arrive as two separate lists, in that order.
     */
    void onProfileListsEvent(int type, List<PraiseInfo> following, List<PraiseInfo> followers);
    
    void onProfileEvent(int type, DefeatInfo info);
    
    void onProfileInfoEvent(int type, ProfileCounts counts);
    
    void onFriendEvent(int type, PeerRecordWithFlag record);
    
    void onUserCardEvent(int type, UserCard card);
    
    void onUserHonorEvent(int type, UserHonor honor);
    
    void onStringEvent(int type, String text);
    
    void onEventG(int type, int id, int flagA);
    
    void onProfileInfoUpdate(int type, ProfileCounts counts);
    
    void onEventH(int type, int id, int flagA);
    
    void onEventI(int type, int id, int flagA);
    
    void onEventJ(int type, int id, int flagA);
    
    void onEventK(int type, int id, int flagA);
}
