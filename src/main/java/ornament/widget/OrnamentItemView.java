/*
 * Shows one inventory cell for an Ornament, built from the item_ornament_view layout. bind sizes
 * the top image area by ornament type. It shows a type label only when place is 0, and the new
 * badge and review_anim text only when place is not 0. It then fills the price or unlock condition
 * by rarity, sets the state line from the installed and purchased flags, and finally loads the
 * picture. Most views are looked up once in initViews; text_available_state and text_get_type are
 * looked up on every bind.
 */
package ornament.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import ornament.core.OrnamentHelper;
import ornament.model.Ornament;
import ornament.model.fly.OrnamentRank;

import privilege.data.image.PrivilegeImageLoader;

/**
 * 定义背包中物品的显示
 */
public class OrnamentItemView extends RelativeLayout implements View.OnClickListener {
    private Ornament ornamentInfo; //被包含的物品信息
    private RecyclingImageView goldIconView; //金币或锁图标的imageview
    private RecyclingImageView pictureView; //物品图片的容器
    private TextView nameText; //显示物品描述
    private TextView priceText; //显示物品的价格
    private RelativeLayout conditionLayout; //获取条件区域
    private RelativeLayout topLayout; //顶部图片区域
    private TextView typeText; //显示物品头顶的新类型
    /**
     * Clickable text shown only for type 4 when place is not 0; a click posts a message carrying
     * the ornament's id and type.
     */
    private TextView reviewAnimText;
    private ImageView newBadge; //新标识
    private Context context; //上下文
    private ImageOptions imageOptions; //圆角图片选项

    public OrnamentItemView(Context context, Ornament ornamentInfo) {
        super(context);
        this.ornamentInfo = ornamentInfo;
        this.context = context;
        // context must already be set here: buildImageOptions converts the 4.5 dp corner radius
        // with it, and initViews inflates with it.
        buildImageOptions();
        initViews();
    }

    public OrnamentItemView(Context context) {
        super(context);
        this.context = context;
        buildImageOptions();
        initViews();
    }

    public OrnamentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buildImageOptions();
        initViews();
    }

    private void buildImageOptions(){
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(context,4.5f));
        imageOptions = builder.build();
    }

    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.item_ornament_view, this);
        pictureView = (RecyclingImageView) findViewById(R.id.img_ornament_pic);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        goldIconView = (RecyclingImageView) findViewById(R.id.img_gold_icon_item);
        nameText = (TextView) findViewById(R.id.tv_name);
        typeText = (TextView) findViewById(R.id.tv_new_type);
        priceText = (TextView) findViewById(R.id.text_price_gold);
        conditionLayout = (RelativeLayout) findViewById(R.id.layout_ornament_condition);
        newBadge = (ImageView) findViewById(R.id.iv_new);
        reviewAnimText = (TextView) findViewById(R.id.review_anim);
        // The whole cell gets this view as its click listener, and onClick does nothing with the
        // click.
        setOnClickListener(this); //设置点击监听
    }

    /**
     * Only replaces the stored ornament; nothing on screen changes until bind runs.
     */
    public void setIOrnament(Ornament i) {
        this.ornamentInfo = i;
    }

    public void bind(final Ornament info, int place) {
        // A null ornament leaves every view as it was, including whatever an earlier bind showed.
        if (info == null) return;

        ornamentInfo = info;
        int height = 0;
        // Type 4 gets half the screen width minus 8 dp; for example, 1080 px wide at density 3
        // gives (1080 - 24) / 2 = 528 px. Type 10000 gets 90 dp, and every other type gets 120 dp.
        if (info.getType() == 4) {
            height = (ViewHelper.getDefaultDisplayWidth(context) - ViewHelper.dp2px(context, 8)) / 2;
        } else if (info.getType() == 10000) {
            height = ViewHelper.dp2px(context, 90);
        } else {
            height = ViewHelper.dp2px(context, 120);
        }
        // New LayoutParams on each bind, with a 4 dp margin on every side, replace whatever the
        // layout file set for the top area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        int margin = ViewHelper.dp2px(context,4);
        layoutParams.setMargins(margin, margin, margin, margin);
        topLayout.setLayoutParams(layoutParams);

        //设置新类型
        if (place == 0) {
            // A type other than 1, 2, 3, 4 or 10000 keeps the label's previous text but still
            // makes it visible; when place is not 0 the label's visibility is not touched here.
            switch (info.getType()) {
                case 1:
                    typeText.setText(context.getString(R.string.headwear));
                    break;
                case 3:
                    typeText.setText(context.getString(R.string.homepage));
                    break;
                case 4:
                    typeText.setText(context.getString(R.string.auto));
                    break;
                case 2:
                    typeText.setText(context.getString(R.string.pendant));
                    break;
                case 10000:
                    typeText.setText(context.getString(R.string.bubble));
                    break;
            }
            typeText.setVisibility(View.VISIBLE);
        }

        // setSelected is called only for a selected ornament; otherwise the current selected state
        // is left unchanged.
        if (ornamentInfo.isSelected()){
            setSelected(true);
        }
        nameText.setText(ornamentInfo.getDescription());

        //处理显示新标识
        if (ornamentInfo.isUsable() && place != 0) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }

        if (ornamentInfo.getType() == 4 && place != 0){
            reviewAnimText.setVisibility(View.VISIBLE);
            // The listener reads the ornamentInfo field when clicked, so it reports whichever
            // ornament was bound last.
            reviewAnimText.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                        MessageProxy.sendMessage(40300015,
                                ornamentInfo.getId(),ornamentInfo.getType(),
                                "ornament != null");
                }
            });
        } else {
            reviewAnimText.setVisibility(View.GONE);
        }

        // The same state view is used by the rarity branches and by the install-state block
        // further down, which runs later and can override them.
        TextView tv = (TextView) findViewById(R.id.text_available_state);
        // All three are made visible first so each bind starts from the shown state; the branches
        // below hide them where needed.
        conditionLayout.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.VISIBLE);
        goldIconView.setVisibility(View.VISIBLE);
        // Rarity 1 shows a coin price. Each rank rewrites priceText from scratch, so only the last
        // rank in getRanks stays on screen. Priority 0 appends the plain pay_value text; any other
        // priority formats pay_valeu with that priority.
        if (info.getRarity() == 1) {
            for (int index = 0; index < info.getRanks().size(); index++) {
                OrnamentRank data = info.getRanks().get(index);
                if (data.priority == 0) {
                    priceText.setText(String.valueOf(data.stage));
                    String daijinbi = context.getString(R.string.pay_value);
                    priceText.append(daijinbi);
                } else {
                    priceText.setText(String.valueOf(data.stage));
                    String daijinbi = String.format(context.getString(R.string.pay_valeu), String.valueOf(data.priority));
                    priceText.append(daijinbi);
                }
            }
            goldIconView.setBackgroundResource(R.drawable.icon_shop_coin);
            View v = findViewById(R.id.text_get_type);
            v.setVisibility(View.GONE);
        } else {
            View v = findViewById(R.id.text_get_type);
            v.setVisibility(View.VISIBLE);
            // Rarities 3, 2 and 4 follow one pattern with different labels: wealth_level,
            // online_level and activity_level. An empty unlock text hides the state, price and
            // icon; otherwise the unlock text fills both the state and the price beside a lock
            // icon. A null unlock text does not equal the empty string, so it takes the lock
            // branch.
            if(info.getRarity() == 3) {
                if ("".equals(info.getUnlockText())) {
                    tv.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    goldIconView.setVisibility(View.GONE);

                    TextView wealthLevel = (TextView) findViewById(R.id.text_get_type);
                    wealthLevel.setText(context.getString(R.string.wealth_level));
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(info.getUnlockText());
                    priceText.setText(info.getUnlockText());
                    goldIconView.setBackgroundResource(R.drawable.press_lock);
                    TextView wealthLevel = (TextView) findViewById(R.id.text_get_type);
                    wealthLevel.setText(context.getString(R.string.wealth_level));
                }
            } else if(info.getRarity() == 2){
                if ("".equals(info.getUnlockText())) {
                    tv.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    goldIconView.setVisibility(View.GONE);

                    TextView onlineLevel = (TextView) findViewById(R.id.text_get_type);
                    onlineLevel.setText(context.getString(R.string.online_level));
                } else {

                    tv.setVisibility(View.VISIBLE);
                    tv.setText(info.getUnlockText());
                    priceText.setText(info.getUnlockText());
                    goldIconView.setBackgroundResource(R.drawable.press_lock);
                    TextView onlineLevel = (TextView) findViewById(R.id.text_get_type);
                    onlineLevel.setText(context.getString(R.string.online_level));
                }
            } else if (info.getRarity() == 4){

                if ("".equals(info.getUnlockText())){
                    tv.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    goldIconView.setVisibility(View.GONE);

                    TextView online = (TextView) findViewById(R.id.text_get_type);
                    online.setText(context.getString(R.string.activity_level));
                }else{
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(info.getUnlockText());
                    priceText.setText(info.getUnlockText());
                    goldIconView.setBackgroundResource(R.drawable.press_lock);
                    TextView online = (TextView) findViewById(R.id.text_get_type);
                    online.setText(context.getString(R.string.activity_level));
                }
            }else if (info.getRarity() == 0){
                View view = findViewById(R.id.text_get_type);
                view.setVisibility(View.GONE);
            }
        }

        // Runs after the rarity branches and overrides their state line. An installed ornament
        // shows ornament_using when purchased and ornament_available otherwise, even where a
        // branch above had hidden the line.
        if (info.isInstalled()) {
            info.getOriginalPrice();
            if (info.isPurchased()) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(context.getString(R.string.ornament_using));
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(context.getString(R.string.ornament_available));
            }
        } else {
            // For an uninstalled ornament only rarity 1 hides the state line; other rarities keep
            // what the branches above set.
            if (info.getRarity() == 1) {
                tv.setVisibility(View.GONE);
            }
        }

        loadPicture();
    }

    private void loadPicture(){
        //是否是气泡类型
        if (ornamentInfo.getType() == 10000){
            pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            PrivilegeImageLoader.load(ornamentInfo.getId(),pictureView,imageOptions);
        }else{
            pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            OrnamentHelper.displayImage(ornamentInfo.getId(),pictureView);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
