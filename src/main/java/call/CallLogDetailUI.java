package call;

import common.ui.BaseActivity;

public class CallLogDetailUI extends BaseActivity {
}
