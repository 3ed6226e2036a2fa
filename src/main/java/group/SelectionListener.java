/*
 * Callback with one method that takes a selection as a list of Integer values.
 */
package group;

import java.util.List;

public interface SelectionListener {

    void onSelectionChanged(List<Integer> selection);
}
