/*
 * A reusable page that shows a praise list through PraiseAdapter. The title_state argument picks
 * the adapter mode and the text shown when the list is empty. The view tree is inflated once per
 * fragment and returned again on later calls. The host calls refreshData to redraw the list and to
 * show or hide the empty layout.
 */
package profile;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import profile.adapter.PraiseAdapter;

/**
 * 点赞公共fragment
 */

public class ProfilePraiseFragment extends BaseFragment {

    private View rootView;
    private RelativeLayout nullLayout;
    private TextView nullText;
    private RecyclerView recyclerView;
    /**
     * Empty, so registering it subscribes to nothing and onHandleMessage never receives a message.
     */
    private int[] ids = new int[]{
    };

    private PraiseAdapter adapter;

    /**
     * 1 selects the "other" empty text and any other value the default text; ProfilePraiseUI
     * creates pages with 2 and 1.
     */
    private int titleState;

    public static ProfilePraiseFragment newInstance(int state) {
        Bundle args = new Bundle();
        args.putInt("title_state", state);
        ProfilePraiseFragment fragment = new ProfilePraiseFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching rootView means setup and view lookup run only on the first call. getArguments is
        // only non-null when the fragment was built through newInstance.
        if (rootView == null) {
            titleState = getArguments().getInt("title_state");
            registerMessages(ids);
            rootView = inflater.inflate(R.layout.fragment_profile_praise, container, false);

            nullLayout = (RelativeLayout) rootView.findViewById(R.id.profile_praise_null_layout);
            nullText = (TextView) rootView.findViewById(R.id.profile_praise_null_text);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.profile_praise_recyclerview);

            adapter = new PraiseAdapter(getContext(), titleState);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Calling this before onCreateView does nothing, because both the adapter and the empty layout
     * are still null.
     */
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // With zero items the empty layout is shown, and its text follows titleState.
            if (adapter.getItemCount() == 0) {
                nullLayout.setVisibility(View.VISIBLE);
                if (titleState == 1) {
                    nullText.setText(R.string.profile_praise_other_null);
                } else {
                    nullText.setText(R.string.profile_praise_null);
                }
            } else {
                nullLayout.setVisibility(View.GONE);
            }
        } else if (nullLayout != null) {
            nullLayout.setVisibility(View.VISIBLE);
            if (titleState == 1) {
                nullText.setText(R.string.profile_praise_other_null);
            } else {
                nullText.setText(R.string.profile_praise_null);
            }
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
