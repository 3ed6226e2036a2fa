/*
 * Shows a vertical list of gift materials, with one inflated row per item holding its icon and an
 * "X<count>" label. setMaterials rebuilds every row from a list and stores each row's material in
 * a holder on the row's tag. updateCounts later walks the rows and rewrites their labels from
 * those stored materials, so it has nothing to update until setMaterials has run.
 */
package gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import gift.model.GiftItem;
import gift.image.GiftImages;

import java.util.List;

/**
 * 生成礼物材料的显示
 */
public class GiftGeneratorMaterialLayout extends LinearLayout {

    /**
     * Per-row state kept in the row view's tag: the material supplies the base count, and the two
     * views are looked up once at bind time.
     */
    private static class MaterialHolder {
        public GiftItem    material;
        public TextView    countView;
        public RecyclingImageView iconView;
    }

    public GiftGeneratorMaterialLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public GiftGeneratorMaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public GiftGeneratorMaterialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Replaces all existing rows, and an empty list leaves the layout empty. Rows are appended in
     * list order, so the first material is the top row.
     */
    public void setMaterials(List<GiftItem> materials) {
        removeAllViews();
        for (int i = 0; i<materials.size(); i++) {
            GiftItem material = materials.get(i);
            bindMaterial(i, material);
        }
    }

    private void bindMaterial(int index, GiftItem material) {
        // The row is inflated against this layout but not attached, so its XML layout params apply
        // before addView appends it.
        View materialView = LayoutInflater.from(getContext()).inflate(R.layout.item_gift_generator_material, this, false);
        MaterialHolder holder = new MaterialHolder();
        holder.material = material;
        holder.iconView = (RecyclingImageView) materialView.findViewById(R.id.material_icon);
        holder.countView = (TextView) materialView.findViewById(R.id.material_count);
        GiftImages.showGiftIcon(material.getGiftId(), holder.iconView);
        holder.countView.setText(String.format("X%d", material.getCount()));
        // 保存到tag，供updateCounts更新数量
        materialView.setTag(holder);
        addView(materialView);
    }

    public void updateCounts(int size) {
        for (int i = 0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof MaterialHolder) {
                MaterialHolder holder = (MaterialHolder) child.getTag();
                // The label shows the base count times size, so a count of 3 with a size of 5
                // gives "X15". Children without a MaterialHolder tag are skipped.
                holder.countView.setText(String.format("X%d", holder.material.getCount() * size));
            }
        }
    }
}
