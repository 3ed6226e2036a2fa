/*
 * Manages @-mentions in an EditText. Each mention is a ReferSpan over "@name " with a matching
 * ReferItem in a caller-owned list, and the code keeps the two in step. addMentionWatcher installs
 * a watcher with two jobs. On deletion it removes a whole mention when a character in its tail is
 * erased. On every edit it resets spans whose covered text no longer matches. Typing a lone "@"
 * calls the reply callback. addReferIfNotExist inserts spans for chosen ids through
 * insertReferSpan, which keeps the text within 200 characters.
 */
package chatroom.core.manager;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.widget.EditText;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import com.torvedor.music.R;

import common.qrcode.ObjectCallback;
import common.cache.UserCardLoader;

import moment.refer.ReferItem;
import moment.refer.ReferSpan;

import java.util.List;

public class ReferTextHelper {

    public static void addMentionWatcher(final EditText editText, final List<ReferItem> itemList, final ObjectCallback reply) {
        // editText and itemList are required; reply may be null.
        if (editText == null || itemList == null) {
            Log.e("refer", "addTextWatcher: params null");
            return;
        }
        editText.addTextChangedListener(new SimpleTextWatcher() {

            boolean skipChange = false;

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (skipChange) {
                    skipChange = false;
                    return;
                }
                // A count of 0 means characters were only removed and none inserted.
                if (isZero(count)) {//删除
                    ReferSpan[] mentionSpans = editText.getText().getSpans(0, editText.getText().length(), ReferSpan.class);
                    // Once the field is empty no span is left, so every tracked mention is
                    // dropped.
                    if(editText.getText().length()==0){
                        itemList.clear();
                    }
                    for (ReferSpan span : mentionSpans) {
                        int end = editText.getText().getSpanEnd(span);
                        int refStart = editText.getText().getSpanStart(span);
                        Log.e("xxc","onTextChanged  start: "+start+",spanStart: "+refStart+",spanEnd: "+end);
                        // The span's end sits where the deletion started, so the removed character
                        // was its last one or the one right after it.
                        if (end == start) {//在一个refer后面按退格。
                            // Example: "@Ann " spans 9..14. Deleting its space gives start 13 and
                            // end 13, with refEnd 14, so 9..13 is deleted too. Deleting at 14,
                            // just past the span, gives start 14 equal to refEnd, so the span
                            // stays.
                            int refEnd = refStart + span.getText().length();
                            if (span.isDeletable() && start != refEnd) {//可删除，且不是小尾巴的末尾字符。
                                boolean isEqual = s.toString().equals(editText.getText().toString());
                                int length = editText.getText().length();
                                Log.e("xxc","onTextChanged isRefer s: "+s+",isEqual: "+isEqual+",length: "+length+",spanLenEnd: "+refEnd);
                                editText.getText().delete(refStart,end);
                                // Only positive user ids have list entries to remove.
                                if (span.getUserId() > 0) {
                                    ReferItem DeleteReferItem = new ReferItem(span.getUserId(), span.getText());
                                    itemList.remove(DeleteReferItem);
                                }
                            }
                        } else {//比如在一个refer前方，或者当前选择区域。
                            checkSpan(span, editText, itemList, start);
                        }
                    }
                } else {//新增
                    checkAllSpans(editText, itemList, start);
                    // Fires only when the inserted run is exactly "@"; pasting "@x" does not call
                    // reply.
                    if (s != null && s.subSequence(start, start + count).toString().equals("@") && reply != null) {
                        reply.call(null);
                    }
                }
            }

        });
    }

    public static void addReferIfNotExistDefaultColor(EditText editText, List<ReferItem> itemList, List<Integer> ids, int engagementType) {
        // Opaque ARGB colour used for mention spans.
        addReferIfNotExist(editText, itemList, ids, 0xFFFC6577, engagementType);
    }

    public static void addReferIfNotExist(EditText editText, List<ReferItem> itemList, List<Integer> ids, int color, int engagementType) {
        if (editText == null || itemList == null || ids == null) {
            Log.e("refer", "addReferIfNotExist: params null");
            return;
        }
        for (Integer id : ids) {
            ReferItem item = new ReferItem(id);
            // Ids already in the list, by ReferItem equality, are not inserted again.
            if (!itemList.contains(item)) {
                item.setName(UserCardLoader.getUserCard(id).getUserName());
                // The name gets a trailing space. The item is recorded only if the insert fit
                // within the limit, and later ids are still tried after a rejection.
                if (insertReferSpan(editText, item.getName() + " ", item, color,engagementType)) {
                    itemList.add(item);
                }
            }
        }

    }

    /**
     * 检查所有 refer span 的文字是否被修改
     */
    private static void checkAllSpans(EditText editText, List<ReferItem> itemList, int start) {
        ReferSpan[] spans = editText.getText().getSpans(0, editText.getText().length(), ReferSpan.class);
        for (ReferSpan span : spans) {
            checkSpan(span, editText, itemList, start);
        }
    }


    private static void checkSpan(ReferSpan span, EditText editText, List<ReferItem> itemList, int start) {
        if(span==null){
            return;
        }
        int refStart = editText.getText().getSpanStart(span);
        int refEnd = editText.getText().getSpanEnd(span);

        // Applies to spans that start at or before the edit position; the covered text is then
        // compared with the span's stored text.
        if (start >= refStart && refStart <= refEnd) {
            CharSequence subSequence = editText.getText().subSequence(refStart, refEnd);
            String spanNewText = subSequence.toString();
            // Any edit inside the mention breaks the match, so its list entry is removed and the
            // span is reset.
            if (!span.getText().equals(spanNewText)) {//通过计算的范围的字符串，与当前存在的文字进行check.
                if (span.getUserId() > 0) {//目前只检测用户
                    itemList.remove(new ReferItem(span.getUserId(), span.getText()));
                }
                span.reset();
                editText.invalidate();//重要,更新正确样式。
            }
        }
    }

    /**
     * Inserts name at the cursor and spans it together with the one character before it. When no
     * '@' sits just before the cursor, "@" + name is inserted instead. With '@' at 9 and "Ann "
     * inserted, the selection end is 14 and the span covers 9..14.
     */
    private static boolean insertReferSpan(EditText editText, String name, ReferItem item, int color,int engagementType) {
        String needInsert = "@" + name;
        final int maxMentionCount = 200;
        // The "@" is counted even when one is already typed. Text of length 195 plus "@Ann "
        // reaches 200 and is allowed; length 196 is rejected.
        if (editText.getText().length() + needInsert.length() > maxMentionCount) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.moment_input_limit, maxMentionCount));
            return false;
        }
        int cursor = editText.getSelectionStart();
        boolean hasAt = cursor > 0 && editText.getText().charAt(cursor - 1) == '@';
        // Reuses a typed "@" so the span covers it instead of a second "@".
        insertText(editText, hasAt ? name : needInsert);
        // Built from the current text so existing spans are carried into the new content.
        SpannableString spannable = new SpannableString(editText.getText());
        int start = editText.getSelectionEnd() - name.length() - 1;
        int end = editText.getSelectionEnd();
        // The stored text is always "@" plus name, which equals the covered text in both insert
        // cases, so checkSpan sees no change until the user edits it.
        ReferSpan span = new ReferSpan(item.getUserId(), needInsert, color);
        span.setName(item.getName());
        span.setExtra(engagementType);
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(spannable);
        editText.setSelection(end);
        return true;
    }

    private static void insertText(EditText editText, String name) {
        // Inserts at the selection start without replacing a selected range.
        editText.getText().insert(editText.getSelectionStart(), name);
    }

    public static boolean isZero(int count) {
        return count == 0;
    }
}
