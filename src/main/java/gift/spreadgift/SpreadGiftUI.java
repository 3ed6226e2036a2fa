/*
 * Builds a form with three inputs and a send button, checks the input, and sends a flower spread
 * through GiftRequest.spreadGift. Subclasses change the hints, how the total is worked out,
 * whether a message is required, and the spread type and room. onCreate reads the from type and
 * room id from the arguments, and onCreateView builds the views. send disables the button until
 * onGiftResult turns it back on and then either finishes the activity on code 0 or shows a failure
 * toast.
 */
package gift.spreadgift;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseFragment;

/**
 * 定额红包: every receiver gets the same number of flowers. The random and command pages extend
 * this form.
 */
public class SpreadGiftUI extends BaseFragment {
    /**
     * The flower product that spreads are made of, the same one the music room sends.
     */
    protected static final int FLOWER_PRODUCT_ID = 1019;

    /**
     * Defaults to 1 when there are no arguments or no extra_from; getSpreadType returns it unless
     * a subclass overrides that method.
     */
    protected int fromType = 1;
    protected int roomId;
    protected EditText countInput;
    protected EditText personInput;
    protected EditText messageInput;
    private Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fromType stays 1 and roomId stays 0.
        if (getArguments() != null) {
            fromType = getArguments().getInt("extra_from", 1);
            roomId = getArguments().getInt("extra_room_id", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewHelper.dp2px(getContext(), 16.0F);
        layout.setPadding(padding, padding, padding, padding);
        // The count and message hints come from overridable getters, so a subclass's hints are
        // used here; the person hint is fixed.
        countInput = addInput(layout, getCountHint(), InputType.TYPE_CLASS_NUMBER);
        personInput = addInput(layout, R.string.spread_gift_person_hint, InputType.TYPE_CLASS_NUMBER);
        messageInput = addInput(layout, getMessageHint(), InputType.TYPE_CLASS_TEXT);
        sendButton = new Button(getContext());
        sendButton.setText(R.string.spread_gift_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(sendButton);
        return layout;
    }

    private EditText addInput(LinearLayout layout, int hint, int inputType) {
        EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setInputType(inputType);
        layout.addView(input);
        return input;
    }

    protected int getCountHint() {
        return R.string.spread_gift_each_count_hint;
    }

    protected int getMessageHint() {
        return R.string.spread_gift_message_hint;
    }

    /**
     * @return the total number of flowers, or 0 when the input is not valid
     */
    protected int getGiftNum(int count, int personNum) {
        return count * personNum;
    }

    protected int getSpreadType() {
        return fromType;
    }

    protected int getRoomId() {
        return roomId;
    }

    private void send() {
        int count = parse(countInput);
        int personNum = parse(personInput);
        String message = messageInput.getText().toString().trim();
        // Both numbers must be positive before getGiftNum is asked. For example, 3 flowers each
        // for 4 people gives 12 here, while a subclass override may compute the total another way.
        int giftNum = count > 0 && personNum > 0 ? getGiftNum(count, personNum) : 0;
        // A total of zero or less, or an empty trimmed message when the subclass requires one,
        // shows a toast and sends nothing.
        if (giftNum <= 0 || (isMessageRequired() && TextUtils.isEmpty(message))) {
            showToast(R.string.spread_gift_input_invalid);
            return;
        }
        // The button stays disabled until onGiftResult, so further taps can't send the request
        // again while one is pending.
        sendButton.setEnabled(false);
        // Sends the total flower count and the person count; the message goes out trimmed and may
        // be empty when it is not required.
        GiftRequest.spreadGift(getSpreadType(), getRoomId(), MasterManager.getMasterName(), FLOWER_PRODUCT_ID, giftNum, personNum, message);
    }

    protected boolean isMessageRequired() {
        return false;
    }

    /**
     * Empty, non-numeric or out-of-range text parses as 0, and send rejects 0 or negative values.
     */
    private static int parse(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 发红包结果: 0 closes the screen, anything else lets the user try again.
     */
    public void onGiftResult(int code) {
        // sendButton is null if the view was never created, so a result arriving before then
        // doesn't crash here.
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
        if (code == 0) {
            showToast(R.string.spread_gift_sent);
            // getActivity is null once the fragment is detached, so finishing is skipped then.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            showToast(R.string.spread_gift_failed);
        }
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }
}
