/*
 * Shows one ornament set's items in a GridView page. The ornament type comes from the fragment
 * arguments (10000 when absent), and onCreate uses it to look up the set from OrnamentManager.
 * onCreateView fills a grid adapter with the set's sorted values, and onHandleMessage refreshes
 * that adapter for the registered message ids.
 */
package ornament;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import ornament.adapter.OrnamentGridAdapter;
import ornament.core.OrnamentManager;
import ornament.model.OrnamentController;
import ornament.model.OrnamentSet;

public class OrnamentPageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private int ornamentType;
    private OrnamentGridAdapter goodsAdapter;
    private OrnamentSet category;

    private static final int[] MESSAGE_IDS = {
            40300001,
            40300002,
            40300005,
            40300007,
            40300008,
            40300009,
            40300003
    };

    @Override
    protected boolean onHandleMessage(Message msg) {

        switch (msg.what) {

            case 40300002:
                goodsAdapter.notifyDataSetChanged();
                break;

            case 40300003:
                goodsAdapter.notifyDataSetChanged();
                break;

            case 40300005:
                // Refreshes only when the message's arg2 equals this page's set rarity, so other
                // pages skip the redraw; a null set never refreshes here.
                if (category != null && msg.arg2 == category.getRarity()) {
                    goodsAdapter.notifyDataSetChanged();
                }
                break;

            case 40300007:
                goodsAdapter.notifyDataSetChanged();
                break;

            case 40300008:
                goodsAdapter.notifyDataSetChanged();
                break;

            case 40300009:
                goodsAdapter.notifyDataSetChanged();
                break;
        }

        return false;
    }

    public static OrnamentPageFragment newInstance(int ornamentType) {
        Bundle arg = new Bundle();
        arg.putInt("extra_ornament_type", ornamentType);

        OrnamentPageFragment fragment = new OrnamentPageFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(MESSAGE_IDS);
        // A saved state value takes priority over the argument; if neither has it, 10000 is used.
        ornamentType = getArguments().getInt("extra_ornament_type", 10000);
        if (savedInstanceState != null) {
            ornamentType = savedInstanceState.getInt("extra_ornament_type", ornamentType);
        }

        OrnamentController controller = OrnamentManager.getManager();
        // With no controller the set stays null, and onCreateView then shows an empty grid.
        if (controller != null) {
            category = controller.getSet(ornamentType);
        } else {
            category = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.page_ornament_goods, null);

        goodsAdapter = new OrnamentGridAdapter(getActivity());
        if (category != null) {
            // Clears the adapter's items before setting the set's sorted values.
            goodsAdapter.getItems().clear();
            goodsAdapter.setItems(category.getId().getSortedValues());
        }

        // Type 10000 or 4 uses two columns; every other type uses three.
        if (ornamentType == 10000
                || ornamentType == 4) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }
        gridView.setAdapter(goodsAdapter);

        return gridView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
