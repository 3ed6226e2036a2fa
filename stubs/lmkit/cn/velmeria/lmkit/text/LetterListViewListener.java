// Stand-in for the maker's utility kit (cn.velmeria.lmkit): hears the letter touched on a widget.QuickLocateListView.
package cn.velmeria.lmkit.text;

public abstract class LetterListViewListener {
    /** The finger is on this letter. */
    public abstract void onTouchingLetterChanged(String letter);

    /** The finger left the letter bar. */
    public abstract void onTouchingLetterOver();
}
