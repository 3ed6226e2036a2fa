package common.ui;

import common.widget.WaitingDialog;

/**
 * The component host which hold and control a {@link WaitingDialog}.
 */
public interface WaitingDialogHost {


    /**
     * Show a wait dialog without timeout.
     *
     * @param messageId    The text resource id of the wait dialog message.
     */
    void showWaitingDialog(int messageId);

    /**
     * Show a wait dialog.
     *
     * @param messageId    The text resource id of the wait dialog message.
     */
    void showWaitingDialog(int messageId, int timeout);

    /**
     * Show a wait dialog.
     *
     * @param messageId    The text resource id of the wait dialog message.
     * @param onTimeoutListener The {@link WaitingDialog.OnTimeoutListener wait dialog timeout listener}.
     */
    void showWaitingDialog(int messageId, int timeout, WaitingDialog.OnTimeoutListener onTimeoutListener);

    /**
     * Show an automatically dismiss fly dialog.
     *
     * @param messageId The text resource id of the fly dialog message.
     */
    void showFlyWaitingDialog(int messageId, int lengthLong);

    /**
     * Show a toast.
     *
     * @param message The text content of the toast.
     */
    void showToast(CharSequence message);

    /**
     * Show a toast.
     *
     * @param messageId The text resource id of the toast content.
     */
    void showToast(int messageId);

    /**
     * Show a "Network unavailable" toast if the network is unavailable.
     */
    boolean showNetworkUnavailableIfNeed();

    /**
     * Dismiss the {@link WaitingDialog}.
     */
    void dismissWaitingDialog();
}
