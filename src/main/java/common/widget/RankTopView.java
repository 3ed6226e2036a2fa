/*
 * Shows one ranking entry: an order label, an avatar with a pendant, a name, gender and age, a
 * value with its title, and charm, online and wealth icons. Styled attributes are read first and
 * then pushed into the inflated child views. setAvatar loads the avatar and starts a user info
 * request with this view as the Rx Observer. onSubscribe keeps the subscription, onNext binds the
 * card and honor pair, and onError blanks the user fields. Detaching disposes a request still in
 * flight, and the next attach starts it again for the same user id.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.pengpeng.R;

import common.avatar.OrnamentAvatarLoader;

import common.ui.ProfileUiHelper;

public class RankTopView extends RelativeLayout implements Observer {

    private TextView orderView;
    private RecyclingImageView avatarView;
    private ImageView avatarPendantView;
    private TextView userNameView;
    private TextView genderAndAgeView;
    private TextView valueTitleView;
    private TextView valueView;

    private ImageView charmView;

    private ImageView onlineView;

    private ImageView wealthView;

    private int rankColor = 0xffecab2e;
    private String rankText = "";

    private int topMargin = 0;
    private int leftMargin = 0;

    private int avatarSize;
    private int avatarBottomMargin;

    private Drawable pendantDrawable;

    /**
     * Subscription of the current user info request; it is non-null only from onSubscribe until
     * completion, error, a new setAvatar or a detach.
     */
    private Disposable userInfoDisposable;
    private int userInfoUserId;
    /**
     * Set when a detach cut off a request, so that onAttachedToWindow reloads userInfoUserId;
     * setAvatar and the reload itself clear it.
     */
    private boolean reloadUserInfoOnAttach;

    public RankTopView(Context context) {
        this(context, null);
    }

    public RankTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read before initViews, because initViews applies rankText, rankColor,
        // the margins, the avatar size and the pendant to the child views.
        readAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Values come from the XML attributes, then from the defStyleAttr theme style; with null
        // attrs, as from the one-argument constructor, only theme values apply. The fallback sizes
        // are raw pixel counts, such as a 46 px avatar, and are not scaled for density.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RankTopView, defStyle, 0);
        // getString returns null when the attribute is missing, and TextView treats null text as
        // empty, so the order label then shows nothing.
        rankText = typedArray.getString(3);
        rankColor = typedArray.getColor(4, rankColor);

        topMargin = typedArray.getDimensionPixelSize(6, 8);
        leftMargin = typedArray.getDimensionPixelSize(5, 12);

        avatarSize = typedArray.getDimensionPixelSize(2, 46);
        avatarBottomMargin = typedArray.getDimensionPixelSize(0, 6);
        pendantDrawable = typedArray.getDrawable(1);

        typedArray.recycle();
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's views to this RelativeLayout, so the
        // findViewById lookups below find them.
        LayoutInflater.from(context).inflate(com.torvedor.music.R.layout.view_rank_top, this);

        orderView = (TextView) findViewById(com.torvedor.music.R.id.rank_top_order);
        avatarView = (RecyclingImageView) findViewById(com.torvedor.music.R.id.rank_top_avatar);
        avatarPendantView = (ImageView) findViewById(com.torvedor.music.R.id.rank_top_avatar_pendant);
        userNameView = (TextView) findViewById(com.torvedor.music.R.id.rank_top_user_name);
        genderAndAgeView = (TextView) findViewById(com.torvedor.music.R.id.gender_and_age);
        valueTitleView = (TextView) findViewById(com.torvedor.music.R.id.rank_top_value_title);
        valueView = (TextView) findViewById(com.torvedor.music.R.id.rank_top_value);

        charmView = (ImageView) findViewById(com.torvedor.music.R.id.rank_top_charm);
        onlineView = (ImageView) findViewById(com.torvedor.music.R.id.rank_top_online);
        wealthView = (ImageView) findViewById(com.torvedor.music.R.id.rank_top_wealth);

        orderView.setText(rankText);
        orderView.setTextColor(rankColor);
        // The casts assume the order label and the avatar sit directly in a RelativeLayout;
        // setLayoutParams makes the changed margins and size take effect in a new layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) orderView.getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        orderView.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        params.bottomMargin = avatarBottomMargin;
        params.width = avatarSize;
        params.height = avatarSize;
        avatarView.setLayoutParams(params);
        avatarPendantView.setImageDrawable(pendantDrawable);
    }

    public TextView getUserNameTextView() {
        return userNameView;
    }

    public RecyclingImageView getAvatarImageView() {
        return avatarView;
    }

    public ImageView getAvatarPendantView() {
        return avatarPendantView;
    }

    public TextView getValueTitleView() {
        return valueTitleView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public TextView getGenderAndAge() {
        return genderAndAgeView;
    }

    /**
     * Both the avatar request and the user info request run for userId. Any earlier info request
     * is disposed first so that its late result can't overwrite this user's fields; for example,
     * calling with user 7 and then quickly with user 9 binds only user 9's card.
     */
    public void setAvatar(int userId, ImageOptions avatarOptions) {
        loadAvatar(userId, avatarOptions);
        if (userInfoDisposable != null) {
            userInfoDisposable.dispose();
            userInfoDisposable = null;
        }
        userInfoUserId = userId;
        // A fresh request replaces any reload that a detach had scheduled.
        reloadUserInfoOnAttach = false;
        // the loaded user card and honor arrive through onNext
        ProfileUiHelper.loadUserInfo(userId, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a request cut off by onDetachedFromWindow, using the id saved by setAvatar.
        if (reloadUserInfoOnAttach) {
            reloadUserInfoOnAttach = false;
            ProfileUiHelper.loadUserInfo(userInfoUserId, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a request still in flight schedules a reload; a finished or failed request has
        // already set the disposable to null, so reattaching then triggers nothing.
        if (userInfoDisposable != null && !userInfoDisposable.isDisposed()) {
            userInfoDisposable.dispose();
            userInfoDisposable = null;
            reloadUserInfoOnAttach = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Blanks the name and gender/age and hides the three icons; the avatar, the value views and
     * the order label keep what they show.
     */
    private void clearUserInfo() {
        if (userNameView != null) {
            userNameView.setText("");
        }
        if (genderAndAgeView != null) {
            genderAndAgeView.setText("");
        }
        if (charmView != null) {
            charmView.setVisibility(GONE);
        }
        if (onlineView != null) {
            onlineView.setVisibility(GONE);
        }
        if (wealthView != null) {
            wealthView.setVisibility(GONE);
        }
    }

    /**
     * Makes both value views visible and sets their texts; null text shows as empty.
     */
    public void setValues(String valueTitle, String value) {
        if (valueTitleView != null) {
            valueTitleView.setVisibility(VISIBLE);
            valueTitleView.setText(valueTitle);
        }
        if (valueView != null) {
            valueView.setVisibility(VISIBLE);
            valueView.setText(value);
        }
    }

    public void setZanCount(String zanCount) {
        if (valueView != null) {
            valueView.setVisibility(VISIBLE);
            // String.valueOf returns a String argument unchanged, or "null" for null, and the
            // result fills the zan_number format resource.
            String text = String.format(getContext().getString(com.torvedor.music.R.string.zan_number), String.valueOf(zanCount));
            valueView.setText(text);
        }
    }

    /**
     * The pendant is hidden with INVISIBLE, so it keeps its space, and it stays hidden until a
     * caller shows it through getAvatarPendantView.
     */
    private void loadAvatar(int userId, ImageOptions avatarOptions) {
        if (avatarView != null) {
            OrnamentAvatarLoader.loadAvatarWithOptions(userId, avatarView, avatarOptions);
            avatarView.setVisibility(VISIBLE);
        }
        if (avatarPendantView != null) {
            avatarPendantView.setVisibility(INVISIBLE);
        }
    }

    private void loadCharm(long charm, int gender) {
        if (charmView != null) {
            ProfileUiHelper.bindTableIcon(charmView, charm, gender);

            // An icon shows only when the binder left a drawable; if bindTableIcon sets none, the
            // view is GONE and takes no space.
            if (charmView.getDrawable() == null) {
                charmView.setVisibility(GONE);
            } else {
                charmView.setVisibility(VISIBLE);
            }
        }
    }

    private void loadOnline(int onlineMinutes) {
        if (onlineView != null) {
            ProfileUiHelper.bindIconById(onlineView, onlineMinutes);

            // Same rule as the charm icon: with no drawable the view is GONE.
            if (onlineView.getDrawable() == null) {
                onlineView.setVisibility(GONE);
            } else {
                onlineView.setVisibility(VISIBLE);
            }
        }
    }

    private void loadWealth(long wealth) {
        if (wealthView != null) {
            ProfileUiHelper.bindWealthIcon(wealthView, wealth);

            // Same rule as the charm icon: with no drawable the view is GONE.
            if (wealthView.getDrawable() == null) {
                wealthView.setVisibility(GONE);
            } else {
                wealthView.setVisibility(VISIBLE);
            }
        }
    }

    private void setGenderAndAge(int gender, int birthday) {
        if (genderAndAgeView != null) {
            ProfileUiHelper.applyFriendGenderAge(genderAndAgeView, gender, birthday);
            genderAndAgeView.setVisibility(VISIBLE);
        }
    }

    private void setUserName(UserCard card) {
        if (userNameView != null) {
            userNameView.setVisibility(VISIBLE);
            ProfileUiHelper.setDisplayName(userNameView, card.getUserId(), card, getContext());
        }
    }

    /**
     * Expects both members of the pair to be non-null. The card fills the name and gender/age, the
     * honor fills the online, wealth and charm icons, and the card's gender also picks the charm
     * icon.
     */
    public void bind(Combo2<UserCard, UserHonor> data) {
        UserCard card = data.getV1();
        UserHonor honor = data.getV2();
        setUserName(card);
        setGenderAndAge(card.getGenderType(), card.getBirthday());
        loadOnline(honor.getOnlineMinutes());
        loadWealth(honor.getWealth());
        loadCharm(honor.getCharm(), card.getGenderType());
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Kept so that setAvatar and onDetachedFromWindow can cancel this request.
        userInfoDisposable = d;
    }

    @Override
    public void onNext(Object o) {
        // Every emitted item is cast to the pair. After a failed load onError clears the text
        // fields and hides the icons.
        bind((Combo2<UserCard, UserHonor>) o);
    }

    @Override
    public void onError(Throwable e) {
        // Clearing the reference keeps onDetachedFromWindow from scheduling a reload for a request
        // that has already ended.
        userInfoDisposable = null;
        clearUserInfo();
    }

    @Override
    public void onComplete() {
        // A completed request needs no reload on the next attach.
        userInfoDisposable = null;
    }
}
