/*
 * Shows one page of a grid of ornament items for a single category. onCreate resolves the page
 * number and category type from the arguments or from saved state, finds the category's set and
 * registers for ornament messages. onCreateView then builds a grid of rows by columns of
 * OrnamentItemView, each bound to the ornament at its page position. Matching messages make every
 * ornament in the set notify its change.
 */
package ornament;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import common.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentSet;
import ornament.widget.OrnamentItemView;

public class GoodsPageFragment extends BaseFragment {
    private OrnamentSet ornamentCategory;
    private LinearLayout container;
    private LayoutInflater inflater;
    private static final int[] ORNAMENT_IDS = new int[] {
            40300001,
            40300002,
            40300005,
            40300007,
            40300008,
            40300009,};
    private int pageNum;
    private int columns;
    private int rows;
    private int pageType;
    private List<OrnamentItemView> itemViews;

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what){
            // These three ids refresh unconditionally; 40300005 refreshes only when arg2 equals
            // this category's rarity.
            case 40300007:
            case 40300008:
            case 40300009:
                refreshItems();
                break;
            case 40300005:
                if (msg.arg2 == ornamentCategory.getRarity())
                    refreshItems();
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerMessages(ORNAMENT_IDS);
        pageNum = getArguments().getInt("extra_page_num", 0);
        pageType = getArguments().getInt("extra_page_type",1);
        if (savedInstanceState != null){
            // Saved values take precedence over the arguments, which default to page 0 and type 1.
            pageNum = savedInstanceState.getInt("extra_page_num", pageNum);
            pageType = savedInstanceState.getInt("extra_page_type", pageType);
        }
        ornamentCategory = OrnamentManager.getManager().getSets().get(pageType);
        // Type 10000 gets 2 columns by 3 rows and any other type gets 3 columns by 2 rows, so each
        // page holds 6 items either way.
        columns = pageType == 10000 ?2:3;
        rows = pageType != 10000 ?2:3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = new LinearLayout(getContext());
        this.container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(lp);
        buildGrid();

        return this.container;
    }

    private void buildGrid(){
        container.removeAllViews();

        itemViews = new ArrayList<>();

        for (int i = 0; i < rows; i++){
            // Height 0 with weight 1 splits the page height equally among the rows.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setLayoutParams(lp);
            for (int j = 0; j < columns; j++){
                // Position within the page runs row by row: with 3 columns, row 1 column 2 is
                // index 5.
                View vItem = new OrnamentItemView(getContext(), ornamentCategory.getOrnamentAt(pageNum,i*columns+j));
                line.addView(vItem);
                itemViews.add((OrnamentItemView)vItem);
            }

            container.addView(line);
        }
    }

    private void refreshItems(){
        // Notifies every entry in the set's collection, not only the items shown on this page.
        for (int i = 0; i < ornamentCategory.getId().size(); i++) {
            ornamentCategory.getId().valueAt(i).notifyChanged();
        }
    }
}
