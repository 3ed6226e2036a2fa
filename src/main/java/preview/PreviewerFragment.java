package preview;

import common.ui.BaseFragment;

import preview.fresco.FrescoPreviewer;

/**
 * A fragment whose images open in a full-screen previewer, fed by the provider it creates.
 */
public abstract class PreviewerFragment extends BaseFragment {
    private PreviewCallbacks previewer;

    protected abstract PreviewProvider createPreviewProvider();

    public PreviewCallbacks getPreviewer() {
        if (previewer == null) {
            previewer = new FrescoPreviewer(createPreviewProvider());
        }
        return previewer;
    }

    @Override
    public void onDestroy() {
        if (previewer != null) {
            previewer.onBackPressed();
        }
        super.onDestroy();
    }
}
