/*
 * Parses the "invite-accompany-rewards" XML config into a sparse map of InviteReward entries keyed
 * by integer reason, for lookup through getReward. load() receives an XmlPullParser and turns each
 * "reward" start tag into an entry. It keeps reading until the parser reaches an element named
 * like the root. load() does not clear the map first, so a second load overwrites matching reasons
 * and keeps all others.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.InviteReward;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InviteRewardTable extends ConfigTable {
    private static Object lock = new Object();
    private SparseArray<InviteReward> rewards = new SparseArray<>();

    public InviteRewardTable() {
    }

    @Override
    public String getName() {
        return "invite-accompany-rewards";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return rewards.size();
    }

    @Override
    protected void load(Object obj) {
        parseRewards((XmlPullParser) obj);
    }

    /**
     * Returns null when no reward was loaded for that reason.
     */
    public InviteReward getReward(int reason) {
        return rewards.get(reason);
    }

    private void parseRewards(XmlPullParser pullParser) {
        try {
            int eventType = pullParser.next();
            int reason;
            String introduce;
            String reward;
            String reasonStr;

            // The name check is case-insensitive. Events without a name, such as text, never
            // match, so only a later tag named like the root ends the loop.
            while (!"invite-accompany-rewards".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equalsIgnoreCase("reward")) {
                            reasonStr = pullParser.getAttributeValue(null, "reason");
                            introduce = pullParser.getAttributeValue(null, "introduce");
                            reward = pullParser.getAttributeValue(null, "reward");
                            // A missing reason yields key 0. Several rewards without a reason
                            // therefore overwrite one another, and the last one read is kept.
                            reason = 0;
                            if (!TextUtils.isEmpty(reasonStr)) {
                                // A non-numeric reason throws NumberFormatException, which the
                                // catch below swallows. Parsing then stops, and entries read
                                // before it remain.
                                reason = Integer.parseInt(reasonStr);
                            }
                            // Missing introduce and reward text become empty strings, so stored
                            // rewards never hold null for them.
                            if (TextUtils.isEmpty(introduce)) {
                                introduce = "";
                            }
                            if (TextUtils.isEmpty(reward)) {
                                reward = "";
                            }
                            rewards.put(reason, new InviteReward(reason, introduce, reward));
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
