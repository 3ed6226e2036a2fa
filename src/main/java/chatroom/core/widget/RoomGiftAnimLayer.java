/*
 * Plays chat-room gift effects on one overlay layer. A gift image flies from the giver's avatar to
 * the receiver's avatar, and the layer also plays full-screen SVGA clips and posts gift bulletins.
 * Each flight is a chain of ASAction steps run by ASActionUtils.asSeq. Every step calls its
 * callback to let the next step begin, the chain ends with resetAction, and completionCallback
 * reports the result to the listener with currentGift. Positions are measured as screen points and
 * then turned into translations relative to flowerView's own screen position. For that reason the
 * flower must be back at its reset state before a new gift is measured. The two bulletin groups
 * are registered with the shared bulletin manager only while the layer is attached.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.GiftBulletinManager2;
import chatroom.core.manager.GiftSvgaPlayer;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.GiftBulletin;
import chatroom.core.model.GiftImageRequest;
import chatroom.magic.loader.MagicImageLoader;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.display.ScreenHelper;
import common.svga.SvgaAnimManager;
import common.svga.SvgaCallback;

import gift.image.GiftImages;
import gift.manager.GiftCache;
import gift.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import message.content.GiftMessage2;

import pet.util.PetInfoCache;
import pet.util.PetResManager;

public class RoomGiftAnimLayer extends RelativeLayout {

    /**
     * Bulletin groups passed to GiftBulletinManager2 on attach and taken back on detach; the same
     * pair is used both times.
     */
    private GiftMessageBulletinAnimGroupLayout publicBulletin;
    private GiftMessageBulletinAnimGroupLayout myBulletin;

    /**
     * Called once a move sequence finishes. error is true only when a step reported onError, and
     * gift is whatever currentGift holds at that moment.
     */
    public interface GiftAnimListener {
        void onResult(boolean error, GiftMessage2 gift);
    }

    /**
     * Filled and made visible by the avatar steps and hidden again by resetViews; their screen
     * positions also fix where the flying gift starts and ends.
     */
    private RecyclingImageView giverAvatar, receiverAvatar;
    /**
     * The single image that travels; every move, scale and fade animator targets it, and its own
     * screen position is the origin used by toLocalCoordinate.
     */
    private RecyclingImageView flowerView;

    /**
     * Written by playGift and playGiftWithIcon and read only when a sequence ends, so starting a
     * second gift before the first finishes makes both completions report the second gift.
     */
    private GiftMessage2 currentGift;
    private GiftAnimListener listener;

    private GiftAnimGenderLayout genderLayout;

    /**
     * SVGA playback view shown inside svgaContainer by the two SVGA methods; it runs apart from
     * the flower sequences.
     */
    private SVGAImageView svgaView;
    private RelativeLayout svgaContainer;

    /**
     * Shown and faded only by starsAction, which the fade style uses.
     */
    private ImageView star1, star2, star3;

    /**
     * awardView rises from its layout position, while speakerAwardView is moved to the receiver
     * offset by speakerAwardAction.
     */
    private TextView awardView, speakerAwardView;

    /**
     * Each constructor inflates the same layout through initViews, so the layer works both when
     * built in code and when inflated from XML.
     */
    public RoomGiftAnimLayer(Context context) {
        super(context);
        initViews();
    }

    public RoomGiftAnimLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoomGiftAnimLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates into this layout and looks up every child. resetViews runs last so all overlays
     * start hidden and the flower sits untransformed, which the first toLocalCoordinate call
     * relies on.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_room_gift_anim_layer, this);

        flowerView = findViewById(R.id.gift_anim_flower);
        star1 = findViewById(R.id.gift_anim_star_1);
        star2 = findViewById(R.id.gift_anim_star_2);
        star3 = findViewById(R.id.gift_anim_star_3);
        giverAvatar = findViewById(R.id.chat_room_give_gift_avatar);
        receiverAvatar = findViewById(R.id.chat_room_receive_gift_avatar);

        awardView = findViewById(R.id.chat_room_gift_award);
        speakerAwardView = findViewById(R.id.chat_room_gift_award_for_speaker);

        svgaContainer = findViewById(R.id.svga_content);
        svgaView = findViewById(R.id.gift_anim_by_svga);

        publicBulletin = findViewById(R.id.public_bulletin);
        myBulletin = findViewById(R.id.my_bulletin);

        genderLayout = findViewById(R.id.gift_anim_by_gender);
        genderLayout.setOnAnimatorEnd(genderEndListener);

        resetViews();
    }

    public void setOnRoomGiftAnimationListener(GiftAnimListener listener) {
        this.listener = listener;
    }

    /**
     * Gives callers the same image view that the move animators drive.
     */
    public RecyclingImageView getGiftImageView() {
        return flowerView;
    }

    /**
     * Routes by gift id. The two special ids use the caller's sender and receiver points, where
     * null means measure from the avatar views instead. Every other id ignores both points, and
     * playByStyle measures them itself.
     */
    public void playGift(GiftMessage2 gift, Point sender, Point receiver) {
        currentGift = gift;
        // -199: challenge gift, -200: gift shown as an animated image
        if (gift.getGiftId() == -199) {
            playChallengeGift(gift, sender, toLocalCoordinate(getMidCoordinate()), receiver);
        } else if (gift.getGiftId() == -200) {
            playWithImage(gift, sender, toLocalCoordinate(getMidCoordinate()), receiver);
        } else {
            playGiftEffect(gift);
        }
    }

    /**
     * Builds the step list in order. An avatar step is added only for a missing point, because
     * that avatar must then be filled and measured. Example: with sender given and receiver null,
     * the list is receiver avatar, instant move, show, scale in, scale out, reset.
     */
    private void playChallengeGift(GiftMessage2 gift, Point sender, Point center, Point receiver) {
        flowerView.setImageResource(R.drawable.chat_room_challenge_gift_icon);
        List actions = new ArrayList<>();
        if (sender == null) {
            actions.add(giverAvatarAction(gift.getGiverId()));
            // The point is measured while the list is being built, before any step runs, so it
            // reflects the avatar's layout position and not the image the step loads later.
            sender = toLocalCoordinate(getGiverCoordinate());
        }
        if (receiver == null) {
            actions.add(receiverAvatarAction(gift.getReceiverId()));
            receiver = toLocalCoordinate(getReceiverCoordinate());
        }
        actions.add(flowerMoveInstantAction(sender));
        actions.add(showFlowerAction());
        actions.add(flowerScaleInAction(center));
        actions.add(flowerScaleOutAction(receiver));
        actions.add(resetAction());
        // Starts the chain; its success or error reaches the listener through completionCallback.
        ASActionUtils.asSeq(actions).start(completionCallback());
    }

    private void playWithImage(GiftMessage2 gift, Point sender, Point center, Point receiver) {
        GiftImageRequest giftImageRequest = new GiftImageRequest();
        giftImageRequest.setMagicData(gift.getMagicData());
        // The image load is not awaited. The move chain starts at once, and showDrawable swaps the
        // frames into flowerView whenever the loader delivers them.
        MagicImageLoader.load(giftImageRequest, animationDrawable -> showDrawable(animationDrawable));
        List actions = new ArrayList<>();
        if (sender == null) {
            actions.add(giverAvatarAction(gift.getGiverId()));
            sender = toLocalCoordinate(getGiverCoordinate());
        }
        if (receiver == null) {
            actions.add(receiverAvatarAction(gift.getReceiverId()));
            receiver = toLocalCoordinate(getReceiverCoordinate());
        }
        actions.add(flowerMoveInstantAction(sender));
        actions.add(showFlowerAction());
        actions.add(flowerScaleInAction(center));
        actions.add(flowerScaleOutAction(receiver));
        actions.add(resetAction());
        ASActionUtils.asSeq(actions).start(completionCallback());

    }

    /**
     * Sets and starts the frame animation on the UI thread, whichever thread the loader callback
     * ran on.
     */
    private void showDrawable(final AnimationDrawable animationDrawable) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flowerView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
        });

    }

    /**
     * Same flight as the special gifts, but the flower shows the gift's icon, or a pet image for
     * pet ids. An award text step at the receiver runs between scale-out and reset.
     */
    public void playGiftWithIcon(GiftMessage2 gift, Point sender, Point receiver) {
        currentGift = gift;
        // Measured before any step runs; flowerView must still be at its reset position for the
        // offset to come out right.
        Point center = toLocalCoordinate(getMidCoordinate());
        if (PetInfoCache.isPetId(gift.getGiftId())) {
            PetResManager.bindPetImage(gift.getGiftId(), flowerView);
        } else {
            GiftImages.showProductIcon(gift.getGiftId(), flowerView);
        }

        List actions = new ArrayList<>();
        if (sender == null) {
            actions.add(giverAvatarAction(gift.getGiverId()));
            sender = toLocalCoordinate(getGiverCoordinate());
        }
        if (receiver == null) {
            actions.add(receiverAvatarAction(gift.getReceiverId()));
            receiver = toLocalCoordinate(getReceiverCoordinate());
        }
        actions.add(flowerMoveInstantAction(sender));
        actions.add(showFlowerAction());
        actions.add(flowerScaleInAction(center));
        actions.add(flowerScaleOutAction(receiver));
        actions.add(speakerAwardAction(gift, receiver));
        actions.add(resetAction());
        ASActionUtils.asSeq(actions).start(completionCallback());
    }

    /**
     * Picks icon and style from the cached gift info: room animation type 1 gets the product icon,
     * and other types get the send-animation icon. Without cached info, the send-animation icon is
     * played with style 2.
     */
    private void playGiftEffect(GiftMessage2 gift) {
        GiftInfo info = GiftCache.getGift(gift.getGiftId());
        if (info != null) {
            if (info.getRoomAnimType() == 1) {
                GiftImages.showProductIcon(gift.getGiftId(), flowerView);
            } else {
                GiftImages.showSendAnimIcon(gift.getGiftId(), flowerView);
            }
            playByStyle(gift, info.getRoomAnimType());
        } else {
            GiftImages.showSendAnimIcon(gift.getGiftId(), flowerView);
            playByStyle(gift, 2);
        }
    }

    /**
     * All three points are measured up front from the current layout, before the avatars load. The
     * starting scale set below matches each style's first scaling step.
     */
    private void playByStyle(GiftMessage2 gift, int style) {
        Point sender = toLocalCoordinate(getGiverCoordinate());
        Point center = toLocalCoordinate(getMidCoordinate());
        Point receiver = toLocalCoordinate(getReceiverCoordinate());
        switch (style) {
            case 1:
                // Style 1 never rescales the flower, so it flies at quarter size the whole way.
                flowerView.setScaleX(0.25f);
                flowerView.setScaleY(0.25f);
                playSimpleStyle(gift, sender, receiver);
                break;
            case 2:
                // 0.1 matches the first frame of flowerScaleInAction, so the flower does not flash
                // at full size between showFlowerAction and the scale-in.
                flowerView.setScaleX(0.1f);
                flowerView.setScaleY(0.1f);
                playStarStyle(gift, sender, center, receiver);
                break;
            case 3:
                flowerView.setScaleX(0.1f);
                flowerView.setScaleY(0.1f);
                playFadeStyle(gift, sender, center, receiver);
                break;
            // Unknown styles get the fade sequence with no preset scale. The flower therefore
            // appears at scale 1 until the scale-in animator snaps it to 0.1.
            default:
                playFadeStyle(gift, sender, center, receiver);
                break;
        }

    }

    /**
     * Single straight flight: the flower jumps to the giver point, appears, glides to the receiver
     * over 2000 ms, then the award text rises.
     */
    private void playSimpleStyle(GiftMessage2 gift, Point sender, Point receiver) {
        ASActionUtils.asSeq(giverAvatarAction(gift.getGiverId()))
                .then(receiverAvatarAction(gift.getReceiverId()))
                .then(flowerMoveInstantAction(sender))
                .then(showFlowerAction())
                .then(flowerMoveAction(receiver))
                .then(awardTextAction(gift))
                .then(resetAction())
                .start(completionCallback());
    }

    /**
     * Two-leg flight: grow at the screen centre over 1500 ms, then after a 1000 ms pause shrink
     * and fade toward the receiver over 1500 ms.
     */
    private void playStarStyle(GiftMessage2 gift, Point sender, Point center, Point receiver) {
        ASActionUtils.asSeq(giverAvatarAction(gift.getGiverId()))
                .then(receiverAvatarAction(gift.getReceiverId()))
                .then(flowerMoveInstantAction(sender))
                .then(showFlowerAction())
                .then(flowerScaleInAction(center))
                .then(flowerScaleOutAction(receiver))
                .then(awardTextAction(gift))
                .then(resetAction())
                .start(completionCallback());
    }

    /**
     * Adds the three-star fade between scale-in and scale-out, so the flower waits at the centre
     * while the stars play.
     */
    private void playFadeStyle(GiftMessage2 gift, Point sender, Point center, Point receiver) {
        ASActionUtils.asSeq(giverAvatarAction(gift.getGiverId()))
                .then(receiverAvatarAction(gift.getReceiverId()))
                .then(flowerMoveInstantAction(sender))
                .then(showFlowerAction())
                .then(flowerScaleInAction(center))
                .then(starsAction())
                .then(flowerScaleOutAction(receiver))
                .then(awardTextAction(gift))
                .then(resetAction())
                .start(completionCallback());
    }

    /**
     * Loads the giver's avatar, or a pet image for pet ids, and completes at once; the sequence
     * moves on without waiting for the image to arrive.
     */
    private ASAction<Object, Object> giverAvatarAction(final int userId) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object o) {
                if (PetInfoCache.isPetId(userId)) {
                    PetResManager.bindPetImage(userId, giverAvatar);
                } else {
                    OrnamentAvatarLoader.loadAvatarWithOptions(userId, giverAvatar, RoomHelper.getAvatarOptions());
                }
                giverAvatar.setVisibility(VISIBLE);
                callback.onComplete(null);
            }
        };
    }

    /**
     * Mirror of giverAvatarAction for the receiver view.
     */
    private ASAction<Object, Object> receiverAvatarAction(final int userId) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object o) {
                if (PetInfoCache.isPetId(userId)) {
                    PetResManager.bindPetImage(userId, receiverAvatar);
                } else {
                    OrnamentAvatarLoader.loadAvatarWithOptions(userId, receiverAvatar, RoomHelper.getAvatarOptions());
                }
                receiverAvatar.setVisibility(VISIBLE);
                callback.onComplete(null);
            }
        };
    }


    /**
     * Shows the point award and completes when the rise-and-fade ends. Any exception while setting
     * it up is reported as a sequence error, which the listener sees with error true.
     */
    private ASAction<Object, Object> awardTextAction(final GiftMessage2 gift) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                try {
                    // With zero or negative points the text stays empty, yet the view is still
                    // shown and animated for the full 1000 ms.
                    String awardStr = "";
                    if (gift.getPoint() > 0) {
                        awardStr += getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_point, gift.getPoint());
                        // The colour is set only when there are points; otherwise the view keeps
                        // whatever colour it already had.
                        awardView.setTextColor(getResources().getColor(R.color.gift_red));
                    }
                    awardView.setText(awardStr);
                    awardView.setVisibility(VISIBLE);

                    // Rises 50 dp from its layout position while alpha drops to 0.3; at a density
                    // of 3 that is 150 px.
                    PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", 0, ViewHelper.dp2px(getContext(), -50f));
                    PropertyValuesHolder opAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(awardView, translateY, opAlpha).setDuration(1000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Same award text as awardTextAction, but on speakerAwardView, placed at the receiver offset
     * that was computed against flowerView.
     */
    private ASAction<Object, Object> speakerAwardAction(final GiftMessage2 gift, final Point receiver) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                try {
                    String awardStr = "";
                    if (gift.getPoint() > 0) {
                        awardStr += getContext().getString(R.string.chat_room_daodao_gift_notify_suffix_format_point, gift.getPoint());
                        speakerAwardView.setTextColor(getResources().getColor(R.color.gift_red));
                    }
                    speakerAwardView.setVisibility(VISIBLE);
                    speakerAwardView.setText(awardStr);
                    // X stays at receiver.x while Y climbs 50 raw pixels, unlike the dp-based rise
                    // in awardTextAction. Example: receiver (300, 600) moves the text from y 600
                    // to 550.
                    PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", receiver.x, receiver.x);
                    PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", receiver.y, receiver.y - 50);
                    PropertyValuesHolder opAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(speakerAwardView, translateX, translateY, opAlpha).setDuration(1000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Glides the flower from its current translation to the given offset over 2000 ms;
     * single-value holders start from the view's current property values.
     */
    private ASAction<Object, Object> flowerMoveAction(final Point position) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", position.x);
                    PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", position.y);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(flowerView, translateX, translateY).setDuration(2000);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Runs after the instant move, so the flower is never visible at its previous position.
     */
    private ASAction<Object, Object> showFlowerAction() {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                flowerView.setVisibility(VISIBLE);
                callback.onComplete(null);
            }
        };
    }

    /**
     * Three Animation objects are loaded because each needs its own start offset; the stars begin
     * 500, 1000 and 1500 ms after the step starts.
     */
    private ASAction<Object, Object> starsAction() {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                Animation anim1, anim2, anim3;

                anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
                anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
                anim3 = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
                // Only the third star ends the step. All three load the same resource, so the last
                // to start is also the last to finish.
                anim3.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callback.onComplete(null);
                    }
                });

                anim1.setStartOffset(500);
                anim2.setStartOffset(1000);
                anim3.setStartOffset(1500);

                star1.setVisibility(VISIBLE);
                star2.setVisibility(VISIBLE);
                star3.setVisibility(VISIBLE);

                star1.startAnimation(anim1);
                star2.startAnimation(anim2);
                star3.startAnimation(anim3);
            }
        };
    }

    /**
     * A zero-duration animator jumps the flower to the start offset but still goes through the
     * listener, so the next step begins only after the position is applied.
     */
    private ASAction<Object, Object> flowerMoveInstantAction(final Point position) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", position.x);
                    PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", position.y);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(flowerView, translateX, translateY).setDuration(0);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Moves to the given offset while growing from 0.1 to full size and fading in, over 1500 ms.
     * The explicit start values override any scale the flower already had.
     */
    private ASAction<Object, Object> flowerScaleInAction(final Point position) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", position.x);
                    PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", position.y);
                    PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f);
                    PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f);
                    PropertyValuesHolder opAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(flowerView, translateX, translateY, scaleX, scaleY, opAlpha).setDuration(1500);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Waits 1000 ms, then moves to the offset while shrinking to 0.1 and fading to alpha 0 over
     * 1500 ms, so this step takes about 2500 ms in all.
     */
    private ASAction<Object, Object> flowerScaleOutAction(final Point position) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object param) {
                try {
                    PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", position.x);
                    PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", position.y);
                    PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.1f);
                    PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.1f);
                    PropertyValuesHolder opAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
                    final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(flowerView, translateX, translateY, scaleX, scaleY, opAlpha).setDuration(1500);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            callback.onComplete(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callback.onComplete(null);
                        }
                    });
                    // getHandler() is null while the view is detached; the resulting exception
                    // falls into the catch and ends the sequence through onError.
                    getHandler().postDelayed(() -> animator.start(), 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * Last step of every move sequence: it hides the overlays and clears the flower's transforms,
     * so the next gift measures from a reset position.
     */
    private ASAction<Object, Object> resetAction() {
        return new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                resetViews();
                callback.onComplete(null);
            }
        };
    }

    /**
     * A new callback per sequence. Both outcomes go to the listener if one is set, together with
     * the gift held in currentGift at that moment.
     */
    private ASCallback<Object> completionCallback() {
        return new ASCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                if (listener != null) {
                    listener.onResult(false, currentGift);
                }
            }

            @Override
            public void onError(Object error) {
                if (listener != null) {
                    listener.onResult(true, currentGift);
                }
            }
        };
    }

    /**
     * Plays the gift's SVGA once. The SVGA callback is attached before loading so it is in place
     * when playback starts, and a load failure goes straight to callback.onLoadFailed.
     */
    public void playSvgaGift(GiftMessage2 gift, final SvgaCallback callback) {
        GiftInfo giftInfo = GiftCache.getGift(gift.getGiftId());
        svgaView.setLoops(1);
        svgaView.setCallback(callback);

        GiftSvgaPlayer.playGiftSvga(giftInfo, new SvgaAnimManager.AnimCallback() {
            @Override
            public void onLoaded(final SVGADrawable videoItem) {
                // post queues the display work on the view's message queue instead of running it
                // inside the loader callback.
                post(() -> showGiftSvga(videoItem, gift));
            }

            // Makes this layer and both SVGA views visible, starts playback, then adds a bulletin
            // for the gift.
            private void showGiftSvga(SVGADrawable videoItem, GiftMessage2 message) {
                setVisibility(VISIBLE);
                svgaContainer.setVisibility(VISIBLE);
                svgaView.setVisibility(VISIBLE);
                svgaView.setImageDrawable(videoItem);
                svgaView.b();

                sendGiftMessage(message);
            }

            @Override
            public void onFailed() {
                callback.onLoadFailed();
            }

        });
    }

    /**
     * Pet variant: loads through playPetSvga and plays once, with the same failure path as
     * playSvgaGift.
     */
    public void playSvgaAnimation(GiftMessage2 gift, final SvgaCallback callback) {
        svgaView.setLoops(1);
        svgaView.setCallback(callback);
        GiftSvgaPlayer.playPetSvga(gift, new SvgaAnimManager.AnimCallback() {
            @Override
            public void onLoaded(final SVGADrawable videoItem) {
                post(() -> showAnimation(gift, videoItem));
            }

            private void showAnimation(GiftMessage2 message, SVGADrawable videoItem) {
                // Only source type 2 adds a bulletin, and it is added before playback is shown.
                if (message.getSourceType() == 2) {
                    sendGiftMessage(message);
                }

                setVisibility(VISIBLE);
                svgaContainer.setVisibility(VISIBLE);
                svgaView.setVisibility(VISIBLE);
                svgaView.setImageDrawable(videoItem);
                svgaView.b();
            }

            @Override
            public void onFailed() {
                callback.onLoadFailed();
            }
        });
    }


    /**
     * Stops view animations on the flower and stars, hides every overlay and drops the flower's
     * image. Translation, scale and alpha are restored because the animators leave the flower
     * offset, shrunk and faded, and toLocalCoordinate measures from where the flower sits.
     */
    private void resetViews() {
        flowerView.clearAnimation();
        star1.clearAnimation();
        star2.clearAnimation();
        star3.clearAnimation();

        star1.setVisibility(INVISIBLE);
        star2.setVisibility(INVISIBLE);
        star3.setVisibility(INVISIBLE);

        flowerView.setImageDrawable(null);
        flowerView.setVisibility(INVISIBLE);
        giverAvatar.setVisibility(INVISIBLE);
        receiverAvatar.setVisibility(INVISIBLE);

        awardView.setVisibility(INVISIBLE);
        speakerAwardView.setVisibility(INVISIBLE);

        // Geometry resets sit in a try so an exception here does not keep the calling step from
        // completing.
        try {
            flowerView.setX(0);
            flowerView.setY(0);
            flowerView.setTranslationX(0);
            flowerView.setTranslationY(0);
            flowerView.setScaleX(1);
            flowerView.setScaleY(1);
            flowerView.setAlpha(1f);

            speakerAwardView.setX(0);
            speakerAwardView.setY(0);
            speakerAwardView.setTranslationY(0);
            speakerAwardView.setTranslationY(0);
            speakerAwardView.setScaleX(1);
            speakerAwardView.setScaleY(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 计算窗口中央坐标
     * */
    private Point getMidCoordinate() {
        // Screen size minus the flower size, halved, gives the top-left that centres the flower.
        // Example: a 1080x1920 screen and a 120x120 flower give (480, 900). Before layout the
        // flower measures 0, and the plain screen centre comes back.
        int windowWidth = ScreenHelper.getScreenWidth();
        int windowHeight = ScreenHelper.getScreenHeight();
        int flowerWidth = flowerView.getWidth();
        int flowerHeight = flowerView.getHeight();

        return new Point((windowWidth - flowerWidth) / 2, (windowHeight - flowerHeight) / 2);
    }

    /*
     * 计算赠送者坐标
     * */
    private Point getGiverCoordinate() {
        Point view = ViewHelper.getLocationOnScreen(giverAvatar);
        int x, y;

        int avatarWidth = giverAvatar.getWidth();
        int avatarHeight = giverAvatar.getHeight();

        int flowerWidth = flowerView.getWidth();
        int flowerHeight = flowerView.getHeight();

        // Centres the flower over the avatar. Example: an avatar at (100, 400) sized 80x80 with a
        // 40x40 flower gives (120, 420).
        x = view.x + (avatarWidth - flowerWidth) / 2;
        y = view.y + (avatarHeight - flowerHeight) / 2;
        return new Point(x, y);
    }

    /*
     * 获取接收者坐标
     * */
    private Point getReceiverCoordinate() {
        // Same centring as getGiverCoordinate, using the receiver avatar's screen position and
        // size.
        Point view = ViewHelper.getLocationOnScreen(receiverAvatar);

        int x, y;
        int avatarWidth = receiverAvatar.getWidth();
        int avatarHeight = receiverAvatar.getHeight();

        int flowerWidth = flowerView.getWidth();
        int flowerHeight = flowerView.getHeight();

        x = view.x + (avatarWidth - flowerWidth) / 2;
        y = view.y + (avatarHeight - flowerHeight) / 2;
        return new Point(x, y);
    }

    /**
     * Turns a screen point into a translation for flowerView by subtracting the flower's own
     * screen position; a null point comes back as null. Example: target (120, 420) with the flower
     * at (20, 80) gives (100, 340).
     */
    private Point toLocalCoordinate(Point coordinate) {
        if (coordinate == null) {
            return null;
        }

        Point local = ViewHelper.getLocationOnScreen(flowerView);
        return new Point(coordinate.x - local.x, coordinate.y - local.y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both bulletin groups are handed to the shared manager only while the layer is attached.
        GiftBulletinManager2.getInstance().registerBulletinGroups(publicBulletin, myBulletin);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow.
        GiftBulletinManager2.getInstance().unregisterBulletinGroups(publicBulletin, myBulletin);
    }

    private GiftAnimGenderLayout.OnAnimatorEndListener genderEndListener = new GiftAnimGenderLayout.OnAnimatorEndListener() {

    };

    /**
     * Builds a bulletin with a count of 1 from the message. Source type 1 maps to bulletin type 1,
     * and type 2 maps to bulletin type 3 plus the source value. For any other source type, neither
     * the bulletin type nor the source value is set here.
     */
    private void sendGiftMessage(GiftMessage2 giftMessage) {
        GiftBulletin giftBulletin = new GiftBulletin();
        giftBulletin.setGiftId(giftMessage.getGiftId());
        giftBulletin.setReceiverId(giftMessage.getReceiverId());
        giftBulletin.setGiverId(giftMessage.getGiverId());
        giftBulletin.setGiftCount(1);

        if (giftMessage.getSourceType() == 1) {
            giftBulletin.setBulletinType(1);
        } else if (giftMessage.getSourceType() == 2) {
            giftBulletin.setSourceValue(giftMessage.getSourceValue());
            giftBulletin.setBulletinType(3);
        }

        GiftBulletinManager2.getInstance().addGiftBulletin(giftBulletin);
    }
}
