/*
 * Edits a single piece of text passed in through Intent extras and hands the result back to the
 * caller. onPreInitView reads the extras into fields, onInitView picks and sets up an EditText
 * from them, and onInitData fills it in, so each hook relies on the one before it having run. A
 * length filter caps input while a watcher shows the live count. Pressing the header's left button
 * or back always finishes with RESULT_OK and the cleaned-up text.
 */
package common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

public class TextEditUI extends BaseActivity implements TextView.OnEditorActionListener {

    private int mode;

    private String title;

    private String hint;

    private int maxLength;

    private String initialText;

    private EditText editText;

    private TextView charCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_text_edit);
    }

    @Override
    protected void onPreInitView() {
        // Mode 1 (also the default) selects the single-line field; any other value selects the
        // multi-line one.
        mode = getIntent().getIntExtra("extra_mode", 1);
        title = getIntent().getStringExtra("extra_title");
        hint = getIntent().getStringExtra("extra_hint");
        // Defaults to 10 characters; used both as the filter limit and as the denominator of the
        // counter.
        maxLength = getIntent().getIntExtra("extra_length", 10);
        initialText = getIntent().getStringExtra("extra_text");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(title);

        charCountView = findViewById(R.id.editor_num_of_char);

        if (mode == 1) {
            editText = findViewById(R.id.editor_single_line_edit_text);
        } else {
            editText = findViewById(R.id.editor_multi_line_edit_text);
        }

        // Only the chosen field is made visible here; the other keeps whatever visibility the
        // layout gives it.
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        editText.setOnEditorActionListener(this);
        // LengthFilter also applies to setText, so an initial text longer than maxLength is cut
        // short in onInitData.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is added before onInitData calls setText, so the counter also
                // reflects the initial text; for example, 3 characters with the default limit
                // shows "3/10".
                int currCharNum = editText.getText().length();
                charCountView.setText(currCharNum + "/" + maxLength);
            }
        });

        ActivityHelper.showSoftInput(this, editText);
    }

    @Override
    protected void onInitData() {
        editText.setText(initialText);
        // Puts the cursor after the last character.
        editText.setSelection(editText.length());
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        // The left header button saves instead of cancelling.
        submit();
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        // Returning true consumes every editor action, such as the keyboard's done or enter key,
        // without submitting.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into a submit, so the screen never returns a cancelled result through
        // this key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            submit();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void submit() {
        Intent intent = new Intent();
        // Trims first and then deletes every tab and newline, keeping inner spaces: " a\tb\nc d "
        // becomes "abc d".
        String text = editText.getText().toString().trim().replace("\t", "").replace("\n", "");
        intent.putExtra("return_text", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
