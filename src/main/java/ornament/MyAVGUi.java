/*
 * Full-screen activity that plays the animation of one ornament, which is handed over through the
 * static setOrnament before launch. Type 3 ornaments go to the fly view and all other types to the
 * SVGA view. A touch on either view closes the activity.
 */
package ornament;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.torvedor.music.R;

import common.svga.YWSVGAView;
import common.ui.BaseActivity;

import ornament.core.OrnamentHelper;
import ornament.model.Ornament;
import ornament.widget.OrnamentFlyView;

public class MyAVGUi extends BaseActivity {
    private YWSVGAView svgaView;
    private OrnamentFlyView flyView;
    /**
     * Static, so the value outlives the activity and is shared by every instance until setOrnament
     * replaces it.
     */
    private static Ornament currentOrnament;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_avg_ui);
        initViews();
        // Views are bound first; if no ornament was set, the activity closes without showing
        // anything.
        if (currentOrnament == null) {
            finish();
            return;
        }
        showOrnament();
    }

    public static void setOrnament(Ornament ornament){
        currentOrnament = ornament;
    }

    public void showOrnament(){
        if (currentOrnament.getType()== 3){
            OrnamentHelper.showFly(currentOrnament.getId(), flyView);
            flyView.setVisibility(View.VISIBLE);
        } else {
            OrnamentHelper.showSvga(svgaView,this,currentOrnament.getId(),currentOrnament.getType());
            svgaView.setVisibility(View.VISIBLE);

        }
    }

    private void initViews(){
        svgaView = (YWSVGAView)findViewById(R.id.ornament_monuts_svag_view);
        flyView = (OrnamentFlyView)findViewById(R.id.ornament_fly_view);
        flyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                // Returning false leaves the touch unconsumed; the activity is already finishing.
                return false;
            }
        });
        svgaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }


}
