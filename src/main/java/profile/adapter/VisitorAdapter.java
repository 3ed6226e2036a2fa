/*
 * Builds the rows of a list of profile visitors on top of BaseListAdapter, reusing row views
 * through a holder kept in each view's tag. Binding first fills quick values (avatar, id or
 * visitor name, visit date, optional duration) and hides every honor and detail view. It then
 * subscribes the holder itself as the Observer of ProfileUiHelper.loadUserInfo, whose onNext shows
 * honor icons, location, display name and gender/age. When a view is reused, the holder's earlier
 * request is disposed first so an old reply does not land on the new visitor. The showUserCard
 * flag switches the name source to UserCardLoader and stops onNext from filling the name and
 * details.
 */
package profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.time.TimeFormat;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import chatroom.core.manager.RoomHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import profile.data.VisitorInfo;

public class VisitorAdapter extends BaseListAdapter {
    /**
     * Only the value 1 shows the duration text; every other value hides it.
     */
    private int visitType;
    private ImageOptions avatarOptions;
    /**
     * Read on every bind and in every onNext, so a change affects only rows bound or updated
     * afterwards.
     */
    private boolean showUserCard = false;

    public VisitorAdapter(Context context, int visitType, List<VisitorInfo> visitors) {
        super(context, visitors);
        this.visitType = visitType;

        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Rounded avatar with the default avatar drawable for loading and failure.
        builder.isRounded(true).
                showImageOnFail(R.drawable.default_avatar_failed).
                showImageOnLoading(R.drawable.default_avatar_failed);

        avatarOptions = builder.build();
    }

    public void setShowUserCard(boolean show) {
        this.showUserCard = show;
    }

    @Override
    public View getView(Object item, int position, View cacheView, ViewGroup parent) {
        // Items held by this adapter are VisitorInfo, as passed to the constructor.
        return getVisitorView((VisitorInfo) item, position, cacheView, parent);
    }

    public View getVisitorView(VisitorInfo visitor, int position, View cacheView, ViewGroup parent) {
        View view;
        VisitorViewHolder holder;
        if (cacheView == null) {
            view = getLayoutInflater().inflate(R.layout.item_visitor, null);
            holder = new VisitorViewHolder(view);
            // Storing the holder in the tag lets a reused view find it again in the else branch.
            view.setTag(holder);
        } else {
            view = cacheView;
            holder = (VisitorViewHolder) view.getTag();
            // Disposes the request started by the previous bind of this view, so its late reply
            // cannot overwrite the row once it shows another visitor.
            holder.cancelRequest();
        }
        bindVisitor(holder, visitor);

        return view;
    }

    /**
     * The holder is itself the Observer, so each bind subscribes it once and onNext writes
     * straight into this row's views.
     */
    private class VisitorViewHolder implements Observer {
        RecyclingImageView avatar;
        TextView friendName;
        ImageView lastOnlineIcon;
        ImageView lastWealthIcon;
        ImageView lastCharmIcon;
        TextView genderAndAge;
        ImageView superAccountIcon;
        TextView locationText;

        TextView visitDateText;
        TextView durationText;
        /**
         * Set in onSubscribe and held weakly; if the Disposable has already been collected,
         * cancelRequest finds null and does nothing.
         */
        WeakReference<Disposable> disposable;
        /** The visitor this row was last bound to. */
        VisitorInfo boundVisitor;

        public VisitorViewHolder(View view) {
            avatar = (RecyclingImageView) view.findViewById(R.id.avatar);
            friendName = (TextView) view.findViewById(R.id.friend_name);
            lastOnlineIcon = (ImageView) view.findViewById(R.id.friend_last_online);
            lastWealthIcon = (ImageView) view.findViewById(R.id.friend_last_wealth);
            lastCharmIcon = (ImageView) view.findViewById(R.id.friend_last_charm);
            genderAndAge = (TextView) view.findViewById(R.id.friend_gender_and_age);
            superAccountIcon = (ImageView) view.findViewById(R.id.friend_user_super_account_icon);
            locationText = (TextView) view.findViewById(R.id.friend_location);
            visitDateText = (TextView) view.findViewById(R.id.visit_date);
            durationText = (TextView) view.findViewById(R.id.duration);
        }

        /**
         * Disposes only a request that still exists and is not yet disposed, so calling it twice
         * or before any subscription is harmless.
         */
        public void cancelRequest() {
            if (disposable != null) {
                Disposable d = disposable.get();
                if (d != null && !d.isDisposed()) {
                    d.dispose();
                }
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = new WeakReference<>(d);
        }

        @Override
        public void onNext(Object value) {
            // The value is expected to be a Combo2 holding the user's card and honor data.
            Combo2<UserCard, UserHonor> combo = (Combo2<UserCard, UserHonor>) value;
            UserCard card = combo.getV1();
            UserHonor honor = combo.getV2();

            ProfileUiHelper.bindIconById(lastOnlineIcon, honor.getOnlineMinutes());

            ProfileUiHelper.bindWealthIcon(lastWealthIcon, honor.getWealth());

            ProfileUiHelper.bindTableIcon(lastCharmIcon, honor.getCharm(), card.getGenderType());

            // Each icon is shown only if the bind helper above gave it a drawable; otherwise it
            // stays GONE, as bindVisitor already set it.
            lastOnlineIcon.setVisibility(lastOnlineIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            lastWealthIcon.setVisibility(lastWealthIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            lastCharmIcon.setVisibility(lastCharmIcon.getDrawable() != null ? View.VISIBLE : View.GONE);

            if (honor.getSuperAccount() != 0) {
                superAccountIcon.setVisibility(View.INVISIBLE);
            } else {
                superAccountIcon.setVisibility(View.INVISIBLE);
            }

            // In user-card mode the name comes from UserCardLoader instead, and location and
            // gender/age stay hidden as bindVisitor left them.
            if (!showUserCard) {
                // A null or empty area hides the location line rather than showing a blank one.
                if (TextUtils.isEmpty(card.getArea())) {
                    locationText.setVisibility(View.GONE);
                } else {
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(card.getArea());
                }

                ProfileUiHelper.setDisplayName(friendName, card.getUserId(), card, getContext());

                ProfileUiHelper.applyFriendGenderAge(genderAndAge, card.getGenderType(), card.getBirthday());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors are only logged; the row keeps what bindVisitor set, such as the numeric id
            // as its name.
            AppLogger.d("RxJava", "onError IllegalArgumentException " + e.getMessage());
        }

        @Override
        public void onComplete() {

        }
    }

    private void bindVisitor(VisitorViewHolder holder, VisitorInfo visitor) {
        // Set before any request starts, so the user-card callback can compare by reference and
        // skip rows that were rebound meanwhile.
        holder.boundVisitor = visitor;
        OrnamentAvatarLoader.loadAvatarWithOptions(visitor.getPeerId(), holder.avatar, avatarOptions);

        if (!showUserCard) {
            // The numeric peer id stands as the name until onNext sets the display name.
            holder.friendName.setText(String.valueOf(visitor.getPeerId()));
            holder.visitDateText.setText(TimeFormat.getFull().format(visitor.getVisitTime()));
        } else {
            UserCardLoader.loadUserCard(visitor.getPeerId(), new Callback() {
                @Override
                public void onCallback(int uTag, int reasonCode, Object response) {
                    onUserCard(uTag, reasonCode, (UserCard) response);
                }

                @Override
                public void onTimeout(int uTag) {

                }

                public void onUserCard(int uTag, int reasonCode, UserCard card) {
                    // The view change is passed to Dispatcher.runOnUiThread instead of being made
                    // in the callback itself.
                    Dispatcher.runOnUiThread(() -> applyName(card, holder));
                }

                private void applyName(UserCard card, VisitorViewHolder holder) {
                    // A null card, or a row since bound to another visitor, leaves the current
                    // name text as it is.
                    if (card != null && holder.boundVisitor == visitor) {
                        // String.valueOf turns a null user name into the text "null".
                        holder.friendName.setText(String.valueOf(card.getUserName()));
                    }
                }
            },false,false);

            // In user-card mode the date line shows the visitor's name instead of the visit time.
            holder.visitDateText.setText(visitor.getVisitorName());
        }
        // Every optional view is hidden on each bind so a reused row never shows the previous
        // visitor's icons or details; onNext shows them again when data arrives.
        holder.superAccountIcon.setVisibility(View.GONE);
        holder.lastOnlineIcon.setVisibility(View.GONE);
        holder.lastWealthIcon.setVisibility(View.GONE);
        holder.lastCharmIcon.setVisibility(View.GONE);


        holder.locationText.setVisibility(View.GONE);
        holder.genderAndAge.setVisibility(View.GONE);

        if (visitType == 1) {
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(RoomHelper.formatDuration(visitor.getVisitCount()));
        } else {
            holder.durationText.setVisibility(View.GONE);
        }

        // Subscribed last, after the reset above, so the reply overrides these defaults and not
        // the other way round.
        ProfileUiHelper.loadUserInfo(visitor.getPeerId(), holder);
    }
}
