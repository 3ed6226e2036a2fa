/*
 * Pairs a TopicLabel with a distance and a selection flag that starts false and changes only
 * through setSelected.
 */
package home.radar;

import common.config.model.TopicLabel;

public class RadarUserItem {
	private TopicLabel user;
	private int distance;
	private boolean selected = false;

	public RadarUserItem(TopicLabel nearybyUser, int distance) {
		this.user = nearybyUser;
		this.distance = distance;
	}

	public TopicLabel getUser() {
		return user;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
