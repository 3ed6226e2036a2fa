/*
 * Callback interface with one close notice and one change notice that carries three int values.
 */
package common.widget;

public interface ChangeListener {

	void onClose();

	void onChange(int x, int y, int msg);

}
