package call;

import common.ui.BaseActivity;

public class CallLogUI extends BaseActivity {
}
