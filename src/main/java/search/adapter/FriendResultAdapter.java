package search.adapter;

import android.content.Context;

import java.util.ArrayList;

import friend.adapter.FriendSearchAdapter;

/** The friends found by a search, with the keyword highlighted; opens a friend on a tap. */
public class FriendResultAdapter extends FriendSearchAdapter {

    private String lastId;

    public FriendResultAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    /** The paging cursor of the result that these rows come from. */
    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public String getLastId() {
        return lastId;
    }
}
