/*
 * Base shared by WealthGradeDetailDialog and OnlineGradeDetailDialog: one layout with a title, a
 * hint line, three level columns (left, middle, right) joined by progress bars, a close button and
 * a charge button. setupViews binds every view, makes the close button dismiss the dialog, and
 * calls the subclass's refresh last, once all fields are set. Subclasses call setRowsVisibility to
 * hide or show the side columns, while the middle column is always left alone.
 */
package task.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.ui.BaseMessageDialog;

public abstract class RenlaliaDetailDialog extends BaseMessageDialog {

    protected TextView titleText, secondTitleText;

    protected ProgressBar leftProgress, firstProgress, secondProgress, rightProgress;
    protected RecyclingImageView leftIcon, middleIcon, rightIcon;
    protected TextView leftTitle, leftSecondTitle, middleTitle, middleSecondTitle, rightTitle, rightSecondTitle;
    protected ImageView closeButton;
    /**
     * Bound here, but its visibility and click handling are left to subclasses.
     */
    protected TextView chargeButton;

    public RenlaliaDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.view_renlalia_wealth_online_detail);

        titleText = (TextView) findViewById(R.id.title);
        secondTitleText = (TextView) findViewById(R.id.second_title);

        leftProgress = (ProgressBar) findViewById(R.id.pb_left);
        leftIcon = (RecyclingImageView) findViewById(R.id.left_icon);
        firstProgress = (ProgressBar) findViewById(R.id.pb_first);

        middleIcon = (RecyclingImageView) findViewById(R.id.middle_icon);
        secondProgress = (ProgressBar) findViewById(R.id.pb_second);
        rightIcon = (RecyclingImageView) findViewById(R.id.right_icon);
        rightProgress = (ProgressBar) findViewById(R.id.pb_right);

        leftTitle = (TextView) findViewById(R.id.left_title);
        leftSecondTitle = (TextView) findViewById(R.id.left_second_title);
        middleTitle = (TextView) findViewById(R.id.middle_title);
        middleSecondTitle = (TextView) findViewById(R.id.middle_second_title);
        rightTitle = (TextView) findViewById(R.id.right_title);
        rightSecondTitle = (TextView) findViewById(R.id.right_second_title);

        chargeButton = (TextView) findViewById(R.id.go_charge);

        closeButton = (ImageView) findView(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must stay last, because refresh writes into the fields bound above.
        refresh();
    }

    /**
     * Applies one visibility to both side columns and all four bars; the middle icon and texts,
     * the two titles and both buttons are never changed here.
     */
    protected void setRowsVisibility(int visiblility) {
        leftProgress.setVisibility(visiblility);
        rightProgress.setVisibility(visiblility);
        firstProgress.setVisibility(visiblility);
        secondProgress.setVisibility(visiblility);
        leftIcon.setVisibility(visiblility);
        leftTitle.setVisibility(visiblility);
        leftSecondTitle.setVisibility(visiblility);
        rightIcon.setVisibility(visiblility);
        rightTitle.setVisibility(visiblility);
        rightSecondTitle.setVisibility(visiblility);
    }

    /**
     * Called from setupViews; implementations fill the titles, columns and bars from their level
     * table.
     */
    protected abstract void refresh();

}
