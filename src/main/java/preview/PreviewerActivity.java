package preview;

import common.ui.BaseActivity;

import preview.fresco.FrescoPreviewer;

/**
 * A screen whose images open in a full-screen previewer, fed by the provider the screen creates.
 */
public abstract class PreviewerActivity extends BaseActivity {
    private PreviewCallbacks previewer;

    protected abstract PreviewProvider createPreviewProvider();

    public PreviewCallbacks getPreviewer() {
        if (previewer == null) {
            previewer = new FrescoPreviewer(createPreviewProvider());
        }
        return previewer;
    }

    @Override
    protected void onDestroy() {
        if (previewer != null) {
            previewer.onBackPressed();
        }
        super.onDestroy();
    }
}
