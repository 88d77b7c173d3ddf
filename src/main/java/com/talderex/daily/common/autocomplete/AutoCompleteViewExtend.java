/*
 * Text field for @-mentions: suggestions appear only when the current token follows '@', and
 * picking one inserts the author's name while remembering its uid. The adapter's filter returns
 * the uid as the chosen text; replaceText finds the matching name in the adapter's list, shows it
 * and stores name to uid in mAtMap. getReplacedText later rewrites each "@name " back to "@uid "
 * for submission. addAt seeds the map and clearAtMap empties it.
 */
package com.talderex.daily.common.autocomplete;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.widget.MultiAutoCompleteTextView;

import com.talderex.api.model.Author;
import com.talderex.daily.api.model.AuthorExtend;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义MultiAutoCompleteTextView，用于@功能
 */
@SuppressWarnings("unused")
public class AutoCompleteViewExtend extends MultiAutoCompleteTextView {

    private static final String TAG = AutoCompleteViewExtend.class.getSimpleName();
    private static final boolean DEBUG = false;

    // 是否使用DropDown向上偏移
    private boolean mEnableDropDownOffset;

    // tokenizer代理
    private Tokenizer mTokenizer;

    // 存储@的map数据
    private Map<String, String> mAtMap;

    public AutoCompleteViewExtend(Context context) {
        super(context);
        initialize(context);
    }

    public AutoCompleteViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AutoCompleteViewExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        AtTokenizer tokenizer = new AtTokenizer();
        setTokenizer(tokenizer);
        setThreshold(1);// 触发提示的起始字符数
        mAtMap = new HashMap<String, String>();
    }

    public void setEnableDropDownOffset(boolean enable) {
        mEnableDropDownOffset = enable;
    }

    /**
     * Keeps its own reference so enoughToFilter can locate the current token.
     */
    @Override
    public void setTokenizer(Tokenizer t) {
        super.setTokenizer(t);
        mTokenizer = t;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return super.convertSelectionToString(selectedItem);
    }

    public String getReplacedText() {
        String text = getText().toString();
        LogUtils.v(TAG, "getReplacedText() text before: " + text);
        if (mAtMap != null && !mAtMap.isEmpty()) {
            Set<Map.Entry<String, String>> entries = mAtMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String name = "@" + entry.getKey() + " ";// name
                String uid = "@" + entry.getValue() + " ";// uid
                text = text.replace(name, uid);// 替换为uid
            }
            LogUtils.v(TAG, "getReplacedText() text after: " + text);
        }
        return text;
    }

    /**
     * Entries persist until clearAtMap, so this reports any mention recorded since then, whether
     * or not its text is still present.
     */
    public boolean containsAt() {
        return !mAtMap.isEmpty();
    }

    private void saveAt(String name, String id) {
        mAtMap.put(name, id);
    }

    /**
     * Requires the adapter to be an AutoCompleteAdapterBase; searches all items case-insensitively
     * and returns the uid itself when the list is empty or nothing matches.
     */
    private String getNameByUid(String uid) {
        AutoCompleteAdapterBase adapter = (AutoCompleteAdapterBase) getAdapter();
        List<AuthorExtend> userList = adapter.getAllItems();
        if (userList == null || userList.isEmpty()) {
            return uid;
        }
        for (Author user : userList) {
            if (user.uid.equalsIgnoreCase(uid)) {
                return user.name;
            }
        }
        return uid;
    }

    public void clearAtMap() {
        mAtMap.clear();
    }

    /**
     * 添加@
     *
     * @param name 名字
     * @param uid  用户uid
     */
    public void addAt(String name, String uid) {
        // Null or empty names are ignored; the uid is stored unchecked, and a repeated name
        // overwrites its earlier uid.
        if (StringUtils.isNotEmpty(name)) {
            saveAt(name, uid);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        // The incoming text is the uid produced by the adapter filter's convertResultToString.
        String uid = text.toString();
        // 将uid替换为用户名
        String name = getNameByUid(uid);
        if (name != null) {
            // 只替换显示文字，不改变实际提交数据
            super.replaceText(name);
            saveAt(name, uid);
        }
    }

    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
    }

    @Override
    public void showDropDown() {
        if (mEnableDropDownOffset) {
            updateDropDownOffset();
        }
        super.showDropDown();
    }

    private void updateDropDownOffset() {
        Layout layout = getLayout();
        int pos = getSelectionStart();
        layout.getLineCount();
        int line = layout.getLineForOffset(pos);
        int baseline = layout.getLineBaseline(line);
        int bottom = getHeight();
        int height = getLineHeight();
        // Needs a laid-out view, as getLayout is null before layout. Lifts the list from the
        // view's bottom to just under the cursor line: baseline 40, view height 200, line height
        // 30 gives -130; a positive result is clamped to 0.
        int offset = baseline - bottom + height;
        offset = offset > 0 ? 0 : offset;
        setDropDownVerticalOffset(offset);
    }

    @Override
    public void onCommitCompletion(CompletionInfo completion) {
        super.onCommitCompletion(completion);
    }

    @Override
    public boolean enoughToFilter() {
        Editable text = getText();
        if (text.length() == 0) {
            return false;
        }
        int end = getSelectionEnd();
        if (end < 0 || mTokenizer == null) {
            return false;
        }

        // Math.max keeps the index in range: when the token starts at 0, the first character
        // itself must be '@'.
        int start = mTokenizer.findTokenStart(text, end);
        // 仅当当前词前面是@时才触发提示
        boolean result = (end - start >= 0) && (text.charAt(Math.max(0, start - 1)) == '@');
        return result;
    }

}
