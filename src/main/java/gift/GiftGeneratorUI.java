/*
 * Lets the user turn owned material gifts into another gift by choosing an exchange recipe from a
 * grid and a quantity. Picking a recipe fills the material layout, icon and unit, and sets how
 * many exchanges the bag allows. That number is written into the quantity field, whose text
 * watcher recomputes the material counts and whether the exchange button is enabled. A confirmed
 * exchange is sent with GiftRequest. Messages registered in onInitData then refresh the screen, or
 * close it after a successful result.
 */
package gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.adapter.GiftGridAdapter;
import gift.image.GiftImages;
import gift.manager.GiftBagCache;
import gift.manager.GiftCache;
import gift.model.ExchangeRecipe;
import gift.model.GiftBean;
import gift.model.GiftItem;
import gift.widget.GiftGeneratorMaterialLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 礼物兑换UI
 */
public class GiftGeneratorUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shows the selected recipe's materials; refreshNum passes it each new quantity through
     * updateCounts.
     */
    private GiftGeneratorMaterialLayout materialLayout;
    private TextView haveText;
    private TextView unitText;
    private EditText numEdit;
    private RecyclingImageView giftIcon;
    private Button generateButton;

    private GridView materialGrid;
    private GiftGridAdapter adapter;

    /**
     * The largest number of exchanges GiftBagCache allows for the selected recipe. The button
     * state and the click check both compare the entered quantity with it.
     */
    private int ownedCount;

    /**
     * Registered in onInitData; each id is handled by one case in handleMessage.
     */
    private int[] messageIds = {40150010, 40150009, 40150006, 40150002};

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftGeneratorUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_generator);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(R.string.gift_generate);
        getHeader().getRightIconView().setImageResource(R.drawable.icon_coin_ui_help);

        materialLayout = (GiftGeneratorMaterialLayout) $(R.id.gift_generator_material_container);
        haveText = (TextView) $(R.id.gift_generator_material_have);
        unitText = (TextView) $(R.id.gift_generator_num_unit);
        numEdit = (EditText) $(R.id.gift_generator_num);
        giftIcon = (RecyclingImageView) $(R.id.gift_generator_gift_icon);
        generateButton = (Button) $(R.id.gift_generate);

        materialGrid = (GridView) $(R.id.gift_generator_grid_view);
        adapter = new GiftGridAdapter(this);
        adapter.setShowCount(false);
        materialGrid.setAdapter(adapter);

        materialGrid.setOnItemClickListener(this);
        generateButton.setOnClickListener(this);

        // Every edit, including the setText call in refreshSelected, reruns refreshNum, so the
        // material counts and button state follow the field.
        numEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                refreshNum();
            }
        });
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);
        loadGifts();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // This case redraws the owned-material hint and the button state without changing the
            // selection.
            case 40150002:
                refreshMaterials();
                break;

            case 40150006:
                // This case rebuilds the recipe grid from GiftCache and reselects.
                loadGifts();
                break;

            case 40150009:
                // Refreshes only when arg1 is 0 and arg2 equals the current user's id from
                // MasterManager; any other combination is ignored.
                if (msg.arg1 == 0 && msg.arg2 == MasterManager.getMasterId()) {
                    refreshMaterials();
                }
                break;

            case 40150010:
                // An arg1 of 0 is treated as success: the user's gifts are queried again and the
                // page closes. Any other value shows the failure toast and keeps the page open.
                if (msg.arg1 == 0) {
                    showToast(R.string.gift_generator_success);
                    GiftRequest.queryUserGift(MasterManager.getMasterId());
                    finish();
                } else {
                    showToast(R.string.gift_generator_fail);
                }
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == generateButton) {
            // The selected id must map to a recipe. The -1 id, set when there are no recipes, maps
            // to none and only shows a hint.
            final ExchangeRecipe combo = GiftCache.getGiftCombo(adapter.getSelectedId());
            if (combo == null) {
                showToast(R.string.gift_generator_choose_tips);
                return;
            }

            final int num = getInputNum();
            // Checked again at tap time besides the button state. For example, with ownedCount 2,
            // an entry of 3 shows the not-enough toast and no dialog.
            if (num > ownedCount) {
                showToast(R.string.gift_generator_gift_not_enough);
                return;
            }

            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(buildConfirmMessage(combo, num));
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The exchange request is sent only after the user confirms in the dialog.
                    GiftRequest.exchangeGift(combo.getGiftId(), num);
                }
            });
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        }
    }

    @Override
    public void onHeaderRightButtonClick(View headerRightView) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_exchange_help, null);

        // Outside touches close the dialog, and the help layout is added as its content after
        // show().
        Dialog dialog = new Dialog(getContext(), R.style.DimDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftItem item = (GiftItem) parent.getAdapter().getItem(position);
        if (item != null) {
            // Selecting a recipe redraws the grid, and refreshSelected resets the quantity to that
            // recipe's ownedCount.
            adapter.setSelectedId(item.getGiftId());
            adapter.notifyDataSetChanged();
            refreshSelected();
        }
    }

    private int getInputNum() {
        // Empty or non-numeric text, or a value outside int range, fails parsing and leaves 0.
        // Zero is then raised to 1, so "" and "0" both give 1, while "5" gives 5.
        int num = 0;
        try {
            num = Integer.valueOf(numEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (num == 0) {
            num = 1;
        }

        return num;
    }

    private void refreshNum() {
        int num = getInputNum();

        materialLayout.updateCounts(num);
        // The button stays enabled only while the quantity fits. For example, ownedCount 0 writes
        // "1" into the field, and since 1 > 0 the button is disabled.
        generateButton.setEnabled(num <= ownedCount);
    }

    private void loadGifts() {
        // Builds one grid item with count 1 per recipe. GiftCache.splitGifts returns two lists,
        // which are sorted separately with GiftItem.COMPARATOR and shown first list, then second.
        List<ExchangeRecipe> list = GiftCache.getGiftCombos();
        List<GiftItem> gifts = new ArrayList<>();
        for (ExchangeRecipe combo : list) {
            gifts.add(new GiftItem(combo.getGiftId(), 1));
        }

        Combo2<List<GiftItem>, List<GiftItem>> combo = GiftCache.splitGifts(gifts);
        Collections.sort(combo.getV1(), GiftItem.COMPARATOR);
        Collections.sort(combo.getV2(), GiftItem.COMPARATOR);

        adapter.getItems().clear();
        adapter.getItems().addAll(combo.getV1());
        adapter.getItems().addAll(combo.getV2());
        adapter.notifyDataSetChanged();

        // With no recipes, the selection becomes -1 and the quantity field is disabled;
        // refreshSelected then finds neither a recipe nor items and changes nothing.
        if (gifts.isEmpty()) {
            adapter.setSelectedId(-1);
        }
        numEdit.setEnabled(!gifts.isEmpty());
        refreshSelected();
    }

    private void refreshSelected() {
        ExchangeRecipe combo = GiftCache.getGiftCombo(adapter.getSelectedId());
        // When the selected id has no recipe, the first grid item is selected and the method runs
        // again; an empty grid leaves everything unchanged.
        if (combo == null) {
            if (!adapter.getItems().isEmpty()) {
                adapter.setSelectedId(((GiftItem) adapter.getItems().get(0)).getGiftId());
                refreshSelected();
            }
        } else {
            materialLayout.setMaterials(combo.getMaterials());
            GiftImages.showGiftIcon(combo.getGiftId(), giftIcon);

            GiftBean info = GiftCache.getGiftType(combo.getGiftId());
            // Falls back to the literal unit when no gift type info is found.
            unitText.setText(info != null ? info.getUnit() : "个");

            ownedCount = GiftBagCache.getMaxComboCount(combo.getGiftId());
            // setText fires the text watcher, so refreshNum runs here and again through
            // refreshMaterials below.
            numEdit.setText(ownedCount > 0 ? String.valueOf(ownedCount) : "1");

            refreshMaterials();
        }
    }

    private void refreshMaterials() {
        final ExchangeRecipe combo = GiftCache.getGiftCombo(adapter.getSelectedId());
        if (combo != null) {
            // Without a selected recipe the hint keeps its old text, but refreshNum still updates
            // the counts and the button.
            haveText.setText(buildMaterialHint(combo));
        }
        refreshNum();
    }

    /**
     * 构造持有材料个数的提示文本
     */
    private String buildMaterialHint(ExchangeRecipe combo) {
        // After the prefix, each material adds its owned count, then its unit and name when the
        // type is known, then the "、" separator.
        StringBuilder builder = new StringBuilder(getString(R.string.gift_generator_has_material_tips));

        List<GiftItem> owned = GiftBagCache.getUserGiftList(MasterManager.getMasterId());
        for (GiftItem material : combo.getMaterials()) {
            boolean find = false;
            // The owned count comes from the first entry in the user's gift list with the same
            // gift id, or 0 when none matches. For example, owning 3 of the first material and
            // none of the second gives the prefix, 3 with its unit and name, "、", then 0 with its
            // unit and name.
            for (GiftItem mine : owned) {
                if (mine.getGiftId() == material.getGiftId()) {
                    builder.append(String.valueOf(mine.getCount()));
                    find = true;
                    break;
                }
            }

            if (!find) {
                builder.append("0");
            }

            GiftBean gift = GiftCache.getGiftType(material.getGiftId());
            if (gift != null) {
                builder.append(gift.getUnit());
                builder.append(gift.getName());
            }
            builder.append("、");
        }

        // Drops the separator appended after the last material.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * 构造用户确认的弹框
     */
    private String buildConfirmMessage(ExchangeRecipe combo, int num) {
        StringBuilder builder = new StringBuilder(getString(R.string.gift_generator_will_use_material_tips_1));

        GiftBean gift;
        for (GiftItem item : combo.getMaterials()) {
            gift = GiftCache.getGiftType(item.getGiftId());
            // Each material amount is the recipe count times the quantity; a recipe needing 2 of a
            // material with quantity 3 shows 6.
            builder.append(String.valueOf(item.getCount() * num));
            if (gift != null) {
                builder.append(gift.getUnit());
                builder.append(gift.getName());
            }
            builder.append("、");
        }

        builder.deleteCharAt(builder.length() - 1);
        // After the materials come the second tip text, then the quantity of the resulting gift
        // with its unit and name, then a question mark.
        builder.append(getString(R.string.gift_exchange_tip2));

        gift = GiftCache.getGiftType(combo.getGiftId());
        builder.append(String.valueOf(num));
        if (gift != null) {
            builder.append(gift.getUnit()).append(gift.getName());
        }
        builder.append("?");

        return builder.toString();
    }
}
