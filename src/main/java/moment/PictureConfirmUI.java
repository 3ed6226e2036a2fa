package moment;

import common.ui.BaseActivity;

public class PictureConfirmUI extends BaseActivity {
}
