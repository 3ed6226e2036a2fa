/*
 * Holds one ornament entry (id, type, prices and state) and loads its image. bindImage uses the
 * bubble image URL with rounded options for type 10000, and the ornament preview URL with plain
 * options for any other type. For bubbles, getLevelCode maps the state through the same table
 * BubbleOrnament uses for sort groups. getTotalPrice comes from the base price or from an attached
 * PrivilegeItem. The rounded options are built lazily, once, and shared by all instances.
 */
package ornament.model.fly;

import android.net.Uri;

import api.net.BubbleVisitorApi;
import api.net.OrnamentApi;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import ornament.core.OrnamentManager;
import ornament.model.OrnamentIcon;
import privilege.data.item.PrivilegeItem;

public class OrnamentIconItem implements OrnamentIcon {
    private int id;
    private int type;
    private long expireTime;
    private long basePrice;
    private long unlockPrice;
    private int state;
    /**
     * Built on first use by getRoundedOptions; plainOptions is built when the class is
     * initialised.
     */
    private static ImageOptions roundedOptions;
    private static ImageOptions plainOptions = new ImageOptions.Builder().build();


    public static ImageOptions getRoundedOptions() {
        // Checked before and after taking the lock, so the lock is taken only while the options
        // have not yet been built.
        if (roundedOptions == null) {
            synchronized (lock) {
                if (roundedOptions == null) {
                    ImageOptions.RoundedType type = ImageOptions.RoundedType.Corner;
                    ImageOptions.Builder builder = new ImageOptions.Builder();
                    // The 5dp corner radius is converted to pixels for the app context. The
                    // failed-avatar drawable is shown both while loading and when loading fails.
                    builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 5.0F));
                    builder.isRounded(true);
                    builder.RoundedType(type);
                    builder.showImageOnLoading(R.drawable.default_avatar_failed);
                    builder.showImageOnFail(R.drawable.default_avatar_failed);
                    roundedOptions = builder.build();
                }
            }
        }
        return roundedOptions;
    }

    PrivilegeItem privilege;
    /**
     * Shared by all instances. Static fields are set when the class is initialised, which is
     * before any outside call to getRoundedOptions.
     */
    private static Object lock = new Object();

    /**
     * The last argument is the value getExpireTime returns.
     */
    public OrnamentIconItem(int ornamentId, int type,long expireTime,long basePrice,long unlockPrice) {
        this.id = ornamentId;
        this.type = type;
        this.expireTime=expireTime;
        this.basePrice=basePrice;
        this.unlockPrice=unlockPrice;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDurationText() {
        // Appends the common_day string to the value of getExpireTime.
        return getExpireTime()+ AppUtils.getContext().getString(R.string.common_day);
    }

    @Override
    public boolean isOwned() {
        // Owned means OrnamentManager holds a pending ornament with this type and id.
        return OrnamentManager.getPendingOrnament(type, id) != null;
    }

    @Override
    public void bindImage(RecyclingImageView imageView) {
        // A null view is ignored.
        if(imageView==null){
            return;
        }
        if(getType()== 10000){
            imageView.setController(FrescoHelper.convertOption(imageView,getBubbleUri(),getRoundedOptions()).build());
        }else{
            imageView.setController(FrescoHelper.convertOption(imageView,getPreviewUri(),plainOptions).build());
        }

    }

    @Override
    public long getLevelCode() {
        if(getType() == 10000){
            // States 1 to 4 map to 1, 3, 4 and 2, and any other state maps to 0. This matches
            // BubbleOrnament's sort groups for rarities 1 to 4. Types other than 10000 return the
            // base price.
            switch (state) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 2;
                default:
                    return 0;
            }
        }else{
            return getBasePrice();
        }
    }

    @Override
    public long getTotalPrice() {
        if(getType() == 10000){
            // A bubble in state 1, or one with no attached privilege, uses the base price;
            // otherwise it uses the privilege's valid time. Every other type gives 0.
            if(getState() == 1 || privilege==null) {
                return getBasePrice();
            }
            return getPrivilege().getValidTime();
        }else{
            return 0;
        }

    }

    private Uri getPreviewUri() {
        String url = OrnamentApi.buildOrnamentPreviewUrl(getId());
        return Uri.parse(url);
    }

    private  Uri getBubbleUri() {
        // The id is passed to the bubble API as its decimal string.
        return Uri.parse(BubbleVisitorApi.getBubbleImageUrl(""+getId()));
    }
    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getExpireTime() {
        // Returns the unlockPrice field, which both the constructor and setUnlockPrice write.
        return unlockPrice;
    }
    public void setUnlockPrice(long unlockPrice){
        this.unlockPrice=unlockPrice;
    }

    public void setBasePrice(long basePrice) {
        this.basePrice = basePrice;
    }

    public long getBasePrice(){
        return basePrice;
    }

    @Override
    public int getState() {
        return state;
    }

    public void setState(int state){
        this.state=state;
    }

    public PrivilegeItem getPrivilege() {
        return privilege;
    }

    public void setPrivilege(PrivilegeItem privilege) {
        // An attached privilege gives getTotalPrice its valid time for bubbles in any state other
        // than 1.
        this.privilege = privilege;
    }
}
