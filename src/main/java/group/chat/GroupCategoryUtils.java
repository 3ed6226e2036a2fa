/*
 * Helpers for group categories and default group intros: category lists are read from the shared
 * GroupCategoryTable config and copied before being changed, search words come from
 * SearchGroupWordTable, and createCategoryView turns one category into a tag view. The view is an
 * outlined tag in the category colour when not selected and a filled tag with white text when
 * selected.
 */
package group.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.config.model.GroupCategory;
import common.config.GroupCategoryTable;
import common.config.SearchGroupWordTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 文件描述：群分类工具类
 */
public class GroupCategoryUtils {
    /**
     * Filled on first use from the resource array. If that array is empty it stays empty, so every
     * call reloads it and falls back to the single default string.
     */
    private static String[] introduceCache = {};

    /**
     * 获取默认群简介
     */
    public static String getRandomIntroduce(Context context) {
        if (introduceCache.length == 0) {
            introduceCache = context.getResources().getStringArray(R.array.group_default_introduce);
        }
        return introduceCache.length != 0 ? introduceCache[new Random().nextInt(introduceCache.length)] : context.getString(R.string.group_default_introduce);
    }

    public static List<GroupCategory> getCategories() {
        return ConfigTableManager.getConfigTable(GroupCategoryTable.class).getCategories();
    }

    public static List<GroupCategory> getCategoriesExcludingFirst() {
        // Copies the list first so that removing an entry does not change the config table's own
        // list. On an empty table, remove(0) throws IndexOutOfBoundsException.
        List<GroupCategory> categories = new ArrayList<>(getCategories());
        categories.remove(0);
        return categories;
    }

    public static List<GroupCategory> getCategoriesWithSampleCity() {
        // Appends to a copy so the config table's list keeps only real categories. The added entry
        // uses id "-1" to set it apart from table entries.
        List<GroupCategory> categories = new ArrayList<>(getCategories());
        GroupCategory groupCategory = new GroupCategory("-1", AppUtils.getContext().getString(R.string.common_sample_city), "#6297aa");
        categories.add(groupCategory);
        return categories;
    }

    public static List<String> getCategoryNames() {
        return ConfigTableManager.getConfigTable(SearchGroupWordTable.class).getWords();
    }

    public static GroupCategory getCategory(int id) {
        return ConfigTableManager.getConfigTable(GroupCategoryTable.class).findCategoryById(id);
    }

    public static View createCategoryView(LayoutInflater inflater, GroupCategory category, boolean isSelected) {
        // Inflated with no parent. A null category returns this bare view without a name or
        // background.
        View view = inflater.inflate(R.layout.item_group_category, null);
        if (category == null) {
            return view;
        }

        TextView textView = view.findViewById(R.id.item_group_category_name);
        textView.setText(category.getName());
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(ViewHelper.dp2px(inflater.getContext(), 1));
        if (!isSelected) {
            shape.setStroke(ViewHelper.dp2px(inflater.getContext(), 1), category.getColor());
            shape.setColor(Color.TRANSPARENT);
            textView.setTextColor(category.getColor());
        } else {
            shape.setColor(category.getColor());
            textView.setTextColor(Color.WHITE);
        }
        textView.setBackgroundDrawable(shape);
        return view;
    }
}
