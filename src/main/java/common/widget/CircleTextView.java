/*
 * A text view that only holds a name, a position and an angle for its callers; none of these
 * values changes how it draws or lays out in the code here.
 */
package common.widget;

import android.support.v7.widget.AppCompatTextView;

public class CircleTextView extends AppCompatTextView {
    private String name;
    private int position;
    private float angle;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected CircleTextView() {
        super(null);
    }
}
