/*
 * Turns invite links into targets and walks the user from a #-delimited tag to an invite dialog.
 * handleLink takes the text between # marks and runs four actions in order: a network check, a
 * check that no call or chat room is active, sendInvite with type 1 to resolve the tag through
 * InviteWebApi into an InviteTarget, and a dialog whose confirm button opens a room or a friend's
 * home page. sendInvite with type 0 instead builds a shareable invite message from a link. Both
 * paths use parseLinkTarget to read user and target ids out of query parameters.
 */
package common.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import api.net.ApiResult;
import api.net.InviteWebApi;

import booter.Router;

import call.core.CallManager;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;

import com.torvedor.music.R;

import common.config.SplashExemptions;
import common.model.InviteTarget;
import common.widget.InvitedDialog;

import friend.FriendHomeUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteHelper {

    /**
     * Returns the text between the first and last # in the string, or "" when there is none. The
     * greedy pattern makes group 0 run from the first # to the last, so "ab#x#y#c" matches "#x#y#"
     * and becomes "x#y" once the two marks are cut off; "##" gives "".
     */
    private static String extractTag(String original) {
        Pattern pattern = Pattern.compile("#(.*)#");
        Matcher matcher = pattern.matcher(original);
        String tag = "";
        if (matcher.find()) {
            tag = matcher.group(0);
        }
        if (!"".equals(tag)) {
            tag = tag.substring(1, tag.length() - 1);
        }
        return tag;
    }

    /**
     * Reads the link's query-style parameters into a new InviteTarget. For example,
     * "?userid=42&roomid=7" gives user id 42, type ROOM and target id 7. A link with none of
     * roomid, werewolfid or drawguessfid becomes a USER target that carries at most the user id.
     */
    private static InviteTarget parseLinkTarget(String link) {
        InviteTarget target = new InviteTarget();

        // The key must follow the start, ? or &, and its digits must run up to & or the end. So
        // "xuserid=5" and "userid=5a" do not match. \d* also accepts "userid=" with no digits,
        // which then fails parseInt.
        Pattern pattern = Pattern.compile("(^|\\?|&)userid=(\\d*)(&|$)");
        Matcher matcher = pattern.matcher(link);
        if (matcher.find()) {
            try {
                int userId = Integer.parseInt(matcher.group(2));
                target.setUserId(userId);
            } catch (NumberFormatException ignored) {
                // Empty or out-of-range value: the user id stays unset.
            }
        }
        String gotoRegex = null;
        // The keys are tested in this order, so a link that carries both roomid and werewolfid is
        // treated as a room. indexOf also finds a key inside a longer name; in that case the
        // stricter pattern below finds nothing and no target id is set.
        if (link.indexOf("roomid=") != -1) {
            gotoRegex = "(^|\\?|&)roomid=(\\d*)(&|$)";
            target.setType(InviteTarget.TargetType.ROOM);
            target.setTips(AppUtils.getContext().getString(R.string.common_go_room_tips));
        } else if (link.indexOf("werewolfid=") != -1) {
            gotoRegex = "(^|\\?|&)werewolfid=(\\d*)(&|$)";
            target.setType(InviteTarget.TargetType.WEREWOLF);
            target.setTips(AppUtils.getContext().getString(R.string.werewolf_go_room_tips));
        } else if (link.indexOf("drawguessfid=") != -1) {
            gotoRegex = "(^|\\?|&)drawguessfid=(\\d*)(&|$)";
            // A draw-guess link gets no tips here and only receives tips if its id parses below.
            target.setType(InviteTarget.TargetType.DRAW_GUESS);
        } else {
            target.setType(InviteTarget.TargetType.USER);
            target.setTips(AppUtils.getContext().getString(R.string.common_go_user_data_tips));
        }

        // A parsed id replaces any tips the branch set with the room tips, for werewolf and
        // draw-guess links too.
        if (gotoRegex != null) {
            pattern = Pattern.compile(gotoRegex);
            matcher = pattern.matcher(link);
            if (matcher.find()) {
                try {
                    int gotoId = Integer.parseInt(matcher.group(2));
                    target.setTargetId(gotoId);
                    target.setTips(AppUtils.getContext().getString(R.string.common_go_room_tips));
                } catch (NumberFormatException ignored) {
                    // Empty or out-of-range value: the target id stays unset.
                }
            }
        }
        return target;
    }

    /**
     * Parses the link locally first, then asks InviteWebApi for the invite string. The reply goes
     * to handleInviteResult together with the locally parsed target, and that handler calls the
     * listener once, with null on failure.
     */
    public static void sendInvite(String url, final String hasGift, int type, final OnInviteCompleteListener listener) {
        final String inviteHint = AppUtils.getContext().getString(R.string.common_invite_msg_tips);
        final InviteTarget target = parseLinkTarget(url);
        InviteWebApi.fetchInviteString(url, type, stringApiResult -> InviteHelper.handleInviteResult(type, target, hasGift, inviteHint, listener, stringApiResult));
    }

    /**
     * With type 0 the server string becomes the prePath argument of an invite message whose format
     * depends on the target type. With any other type the server string is treated as a new link
     * and parsed with parseLinkTarget. On failure a share-failed toast appears only for type 0,
     * and the listener gets null.
     */
    private static void handleInviteResult(int type, InviteTarget target, String hasGift, String inviteHint,
                                           OnInviteCompleteListener listener, ApiResult stringApiResult) {
        if (stringApiResult.isSuccess()) {
            // The extra is cast to String, so an extra of any other type throws ClassCastException
            // here.
            String prePath = (String) stringApiResult.getExtra();
            InviteTarget resultTarget = new InviteTarget();
            if (type == 0) {
                if (target.getType() == InviteTarget.TargetType.WEREWOLF) {
                    String beautifulId = String.format(AppUtils.getContext().getString(R.string.werewolf_invite_msg_tips), UserCardLoader.getDisplayName(target.getUserId()));
                    resultTarget.setTips(beautifulId + AppUtils.getContext().getString(R.string.werewolf_invite_msg_tips2, target.getTargetId(), prePath, hasGift));
                } else if (target.getType() == InviteTarget.TargetType.DRAW_GUESS) {
                    String beautifulId = String.format(AppUtils.getContext().getString(R.string.werewolf_invite_msg_tips), UserCardLoader.getDisplayName(target.getUserId()));
                    resultTarget.setTips(beautifulId + AppUtils.getContext().getString(R.string.draw_guess_invite_msg_tips2, prePath, hasGift));
                } else if (target.getTargetId() != 0) {
                    String beautifulId = String.format(inviteHint, UserCardLoader.getDisplayName(target.getTargetId()) + target.getTips());
                    resultTarget.setTips(beautifulId + AppUtils.getContext().getString(R.string.common_invite_msg_tips2, target.getTargetId(), prePath, hasGift));
                } else {
                    String beautifulId = String.format(inviteHint, UserCardLoader.getDisplayName(target.getUserId()) + target.getTips());
                    resultTarget.setTips(beautifulId + AppUtils.getContext().getString(R.string.common_invite_msg_tips2, target.getUserId(), prePath, hasGift));
                }
            } else {
                resultTarget = parseLinkTarget(prePath);
            }
            listener.onComplete(resultTarget);
        } else {
            if (type == 0) {
                AppUtils.showToast(AppUtils.getContext().getString(R.string.common_go_share_failed));
            }
            listener.onComplete(null);
        }
    }

    /**
     * Does nothing for an empty tag, a null activity or an activity listed in SplashExemptions.
     * Otherwise each action reports onComplete or onError to the sequence, and the InviteTarget
     * completed by the invite step becomes the input of the dialog step.
     */
    public static void handleLink(final Activity activity, String url) {
        String tag = extractTag(url);
        if ("".equals(tag)) {
            return;
        }
        if (activity == null) return;
        if (SplashExemptions.isExempt(activity.getClass())) {
            return;
        }
        ASActionUtils.asSeq(buildNetworkCheckAction(activity, url))
                .then(buildLoginCheckAction())
                .then(buildInviteAction(tag))
                .then(buildInviteDialogAction())
                .start();
    }

    /**
     * Checks connectivity with the application context. When offline it shows a dialog on the UI
     * thread and reports an error. The dialog's retry button calls handleLink again with the same
     * url, restarting the whole chain from the tag; cancel clears the clipboard text.
     */
    private static ASAction<Object, Object> buildNetworkCheckAction(final Activity activity, final String url) {
        return new ASAction<Object, Object>() {

            @Override
            public void run(ASCallback<Object> callback, Object o) {
                if (!NetworkHelper.isAvailable(AppUtils.getContext())) {
                    Dispatcher.runOnUiThread(() -> showNetErrorDialog(activity, url));
                    callback.onError("");
                } else {
                    callback.onComplete("");
                }
            }

            private void showNetErrorDialog(Activity activity, final String url) {
                InvitedDialog.Builder builder = new InvitedDialog.Builder(activity);
                builder.setNetError(true);
                builder.setNameResource(R.string.common_net_error_msg_tips, R.string.common_net_error_tips);
                builder.setPositiveButton(activity.getString(R.string.common_invite_loading_tips), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                handleLink(activity, url);
                            }
                        });
                builder.setNegativeButton(AppUtils.getContext().getString(R.string.bubble_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ClipboardHelper.clearText();
                    }
                });
                final InvitedDialog dialog = builder.create();
                // Not cancelable, so the dialog closes only through retry or cancel.
                dialog.setCancelable(false);
                dialog.show();
            }
        };
    }

    /**
     * Runs on the common thread and completes only when there is neither an active call nor a
     * connected chat room; otherwise it reports an error.
     */
    private static ASAction<Object, Object> buildLoginCheckAction() {
        return new ASAction<Object, Object>() {

            @Override
            public void run(final ASCallback<Object> callback, Object o) {
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                            callback.onComplete("");
                        } else {
                            callback.onError("");
                        }
                    }
                });
            }
        };
    }

    /**
     * Resolves the tag by calling sendInvite with type 1 and an empty gift string, so the result
     * is the server string parsed by parseLinkTarget. A null result or a user id of 0 is reported
     * as an error, so only a target with a user id reaches the dialog.
     */
    private static ASAction<Object, InviteTarget> buildInviteAction(final String tag) {
        return new ASAction<Object, InviteTarget>() {

            @Override
            public void run(final ASCallback<InviteTarget> callback, Object o) {
                InviteHelper.sendInvite(tag, "", 1, target -> completeWithTarget(callback, target));
            }

            private void completeWithTarget(ASCallback callback, InviteTarget target) {
                if (target == null || target.getUserId() == 0) {
                    callback.onError("");
                } else {
                    callback.onComplete(target);
                }
            }
        };
    }

    /**
     * Shows the dialog on the UI thread over the activity that is current at that moment, not the
     * one passed to handleLink. It fails if there is no current activity or that activity is
     * exempt.
     */
    private static ASAction<InviteTarget, Object> buildInviteDialogAction() {
        return new ASAction() {

            @Override
            public void run(ASCallback callback, Object o) {
                showInviteDialog(callback, (InviteTarget) o);
            }

            public void showInviteDialog(final ASCallback<Object> callback, final InviteTarget target) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Activity currentActivity = AppUtils.getCurrentActivity();

                        if (currentActivity == null) {
                            callback.onError("");
                            return;
                        }
                        if (SplashExemptions.isExempt(currentActivity.getClass())) {
                            callback.onError("");
                            return;
                        }

                        final InvitedDialog.Builder builder = new InvitedDialog.Builder(currentActivity);
                        // When there is a target id, werewolf and draw-guess dialogs name the user
                        // id, while room dialogs use the target id for both the name lookup and
                        // the id. Without a target id, the dialog shows the user and passes 0.
                        if (target.getTargetId() != 0) {
                            if (target.getType() == InviteTarget.TargetType.WEREWOLF || target.getType() ==
                                    InviteTarget.TargetType.DRAW_GUESS) {
                                builder.setUser(UserCardLoader.getDisplayName(target.getUserId()), target.getUserId(), target.getTargetId(), target.getTips());
                            } else {
                                builder.setUser(UserCardLoader.getDisplayName(target.getTargetId()), target
                                        .getTargetId(), target.getTargetId(), target.getTips());
                            }
                        } else {
                            builder.setUser(UserCardLoader.getDisplayName(target.getUserId()), target
                                    .getUserId(), 0, target.getTips());
                        }
                        builder.setUserType(target.getType());
                        builder.setNegativeButton(AppUtils.getContext().getString(R
                                .string.bubble_cancel), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ClipboardHelper.clearText();
                            }
                        });
                        builder.setPositiveButton(AppUtils.getContext().getString(R
                                .string.common_invite_go_in), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardHelper.clearText();
                                dialog.dismiss();
                                // Only ROOM targets open the room screen, using the target id.
                                // Werewolf, draw-guess and user targets all open the friend home
                                // page for the user id.
                                if (target.getType() == InviteTarget.TargetType.ROOM) {
                                    openRoomOffline(currentActivity, target.getTargetId());
                                } else {
                                    openFriendHome(currentActivity, target.getUserId());
                                }
                            }
                        });
                        // The clipboard text is cleared as soon as the dialog is built, before
                        // either button is pressed. The step completes right after show without
                        // waiting for the user's choice.
                        ClipboardHelper.clearText();
                        final Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        callback.onComplete("");
                    }
                });
            }
        };
    }

    /**
     * Opens the friend home screen for the user id. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
     * instance in the task by finishing the activities above it, and the intent passes through
     * Router.wrapIntent before it starts.
     */
    private static void openFriendHome(Context context, int userId) {
        Intent intent = new Intent(context, FriendHomeUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("extra_call_moudle", 19);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(Router.wrapIntent(context, intent, true));
    }

    /**
     * Refuses with a toast while a call is active; otherwise opens the offline room screen for the
     * given id with auto-join set.
     */
    private static void openRoomOffline(Context context, int ownerId) {

        if (CallManager.isCallActive()) {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
            return;
        }
        Intent intent = new Intent(context, RoomOfflineInfoUI.class);
        intent.putExtra("room_owner_id", ownerId);
        intent.putExtra("room_auto_join", true);
        intent.putExtra("room_join_type", 7);
        context.startActivity(Router.wrapIntent(context, intent, true));
    }

    /**
     * Receives the resolved target, or null when the request failed.
     */
    public interface OnInviteCompleteListener {
        void onComplete(InviteTarget target);
    }
}
