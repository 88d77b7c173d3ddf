package com.talderex.daily.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Restyles the internal child views of a SearchView, found by resource id. Every setter returns
 * this for chaining. A setter does nothing when its id resolved to 0.
 */
public class SearchViewCustomizer {

    private final SearchView mSearchView;

    private final int mSearchPlateId;

    private final int mSubmitAreaId;

    private final int mQueryTextViewId;

    private final int mSearchButtonId;

    private final int mSubmitButtonId;

    private final int mCloseButtonId;

    private final int mVoiceButtonId;

    private final int mHintIconId;

    /**
     * Constructs an instance for the action view on a menu item.
     *
     * @param menu the menu that contains the item
     * @param id   the searchview item id
     */
    public SearchViewCustomizer(final Menu menu, final int id) {
        // If the menu has no item with this id, findItem returns null and this throws. The action
        // view must be a support SearchView.
        this((SearchView) menu.findItem(id).getActionView());
    }

    /**
     * Constructs an instance for the SearchView.
     *
     * @param searchView the SearchView
     */
    public SearchViewCustomizer(final SearchView searchView) {
        mSearchView = searchView;
        // Ids are resolved by name at runtime, and getIdentifier returns 0 when a name does not
        // exist. A nonzero id only means the name exists. The setters assume the view is actually
        // present inside this SearchView.
        mSearchPlateId = searchView.getContext().getResources().getIdentifier(
                "search_plate", "id", searchView.getContext().getPackageName());
        mSubmitAreaId = searchView.getContext().getResources().getIdentifier(
                "submit_area", "id", searchView.getContext().getPackageName());
        mQueryTextViewId = searchView.getContext().getResources().getIdentifier(
                "search_src_text", "id", searchView.getContext().getPackageName());
        mSearchButtonId = searchView.getContext().getResources().getIdentifier(
                "search_button", "id", searchView.getContext().getPackageName());
        mSubmitButtonId = searchView.getContext().getResources().getIdentifier(
                "search_go_btn", "id", searchView.getContext().getPackageName());
        mCloseButtonId = searchView.getContext().getResources().getIdentifier(
                "search_close_btn", "id", searchView.getContext().getPackageName());
        mVoiceButtonId = searchView.getContext().getResources().getIdentifier(
                "search_voice_btn", "id", searchView.getContext().getPackageName());
        mHintIconId = searchView.getContext().getResources().getIdentifier(
                "search_mag_icon", "id", searchView.getContext().getPackageName());
    }

    /**
     * Sets the background resource for search plate.
     *
     * @param resid the Background resource
     * @see SearchViewCustomizer#setBackgroundColor(int)
     * @see SearchViewCustomizer#setBackgroundDrawable(Drawable)
     */
    public SearchViewCustomizer setBackgroundResource(int resid) {
        if (mSearchPlateId != 0) {
            View searchPlate = findById(mSearchPlateId);
            searchPlate.setBackgroundResource(resid);
        }
        return this;
    }

    /**
     * Sets the background color for search plate.
     *
     * @param color the Background Color
     * @see SearchViewCustomizer#setBackgroundResource(int)
     * @see SearchViewCustomizer#setBackgroundDrawable(Drawable)
     */
    public SearchViewCustomizer setBackgroundColor(int color) {
        if (mSearchPlateId != 0) {
            View searchPlate = findById(mSearchPlateId);
            searchPlate.setBackgroundColor(color);
        }
        return this;
    }

    /**
     * Sets the background Drawable for search plate.
     *
     * @param background the Background Drawable
     * @see SearchViewCustomizer#setBackgroundColor(int)
     * @see SearchViewCustomizer#setBackgroundResource(int)
     */
    @SuppressWarnings("deprecation")
    public SearchViewCustomizer setBackgroundDrawable(Drawable background) {
        if (mSearchPlateId != 0) {
            View searchPlate = findById(mSearchPlateId);
            // setBackground exists only from API 16. Older platforms use the deprecated call,
            // which is why the warning is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                searchPlate.setBackground(background);
            } else {
                searchPlate.setBackgroundDrawable(background);
            }
        }
        return this;
    }

    /**
     * Sets the background color of the submit area.
     *
     * @param color the Background Color
     */
    public SearchViewCustomizer setSubmitBackgroundColor(int color) {
        if (mSubmitAreaId != 0) {
            View submitArea = findById(mSubmitAreaId);
            submitArea.setBackgroundColor(color);
        }
        return this;
    }

    /**
     * Sets the background Drawable of the submit area.
     *
     * @param background the Background Drawable
     */
    @SuppressWarnings("deprecation")
    public SearchViewCustomizer setSubmitBackgroundDrawable(Drawable background) {
        if (mSubmitAreaId != 0) {
            View submitArea = findById(mSubmitAreaId);
            // Same API 16 split as setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                submitArea.setBackground(background);
            } else {
                submitArea.setBackgroundDrawable(background);
            }
        }
        return this;
    }

    /**
     * Sets the background resource of the submit area.
     *
     * @param resId the Background Resource
     */
    public SearchViewCustomizer setSubmitBackgroundResource(int resId) {
        if (mSubmitAreaId != 0) {
            View submitArea = findById(mSubmitAreaId);
            submitArea.setBackgroundResource(resId);
        }
        return this;
    }

    /**
     * Set the EditText color.
     *
     * @param color the EditText text Color
     */
    public SearchViewCustomizer setEditTextColor(int color) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            searchEditText.setTextColor(color);
        }
        return this;
    }

    /**
     * Set the EditText hint text color.
     *
     * @param color the EditText hint text color
     */
    public SearchViewCustomizer setEditTextHintColor(int color) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            searchEditText.setHintTextColor(color);
        }
        return this;
    }

    /**
     * Set the background resource of the EditText.
     */
    public SearchViewCustomizer setEditTextBackground(int resId) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            searchEditText.setBackgroundResource(resId);
        }
        return this;
    }

    /**
     * Set the EditText text input type.
     */
    public SearchViewCustomizer setEditTextInputType(int type) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            searchEditText.setInputType(type);
        }
        return this;
    }

    /**
     * Set the EditText typeface.
     */
    public SearchViewCustomizer setEditTextTypeface(Typeface tf) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            searchEditText.setTypeface(tf);
        }
        return this;
    }

    /**
     * Set the default hint text to display when the query is empty.
     */
    public SearchViewCustomizer setSearchHintText(CharSequence hint) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            searchEditText.setHint(hint);
        }
        return this;
    }

    /**
     * Set the default hint text to display when the query is empty.
     */
    public SearchViewCustomizer setSearchHintText(int resId) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            searchEditText.setHint(resId);
        }
        return this;
    }

    /**
     * Set the SearchView hint icon.
     *
     * @see SearchViewCustomizer#setCloseDrawable(Drawable)
     * @see SearchViewCustomizer#setSubmitDrawable(Drawable)
     */
    public SearchViewCustomizer setSearchHintDrawable(Drawable drawable) {
        if (mHintIconId != 0) {
            ImageView searchHintIcon = findById(mHintIconId);
            searchHintIcon.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Set the SearchView hint icon.
     *
     * @see SearchViewCustomizer#setCloseIcon(int)
     * @see SearchViewCustomizer#setSubmitIcon(int)
     */
    public SearchViewCustomizer setSearchHintIcon(int resId) {
        if (mHintIconId != 0) {
            ImageView searchHintIcon = findById(mHintIconId);
            searchHintIcon.setImageResource(resId);
        }
        return this;
    }

    /**
     * Set the SearchView hint Drawable and hint text to display when the query is empty.
     * The drawable is embedded in front of the hint text.
     *
     * @see SearchViewCustomizer#setSearchHintDrawable(Drawable)
     * @see SearchViewCustomizer#setSearchHintText(CharSequence)
     */
    public SearchViewCustomizer setSearchHintDrawable(Drawable drawable, CharSequence hint) {
        // The icon and the hint are applied independently, each under its own id check. If the
        // hint step fails, the icon stays set.
        if (mHintIconId != 0) {
            ImageView searchHintIcon = findById(mHintIconId);
            searchHintIcon.setImageDrawable(drawable);
        }
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            try {
                // getTextSize and setHint are called by reflection on the support
                // SearchAutoComplete class. If the found view is not an instance of that class,
                // invoke throws and the hint is left unchanged.
                Class<?> clazz = Class.forName(
                        "android.support.v7.widget.SearchView$SearchAutoComplete");
                Method textSizeMethod = clazz.getMethod("getTextSize");
                Float rawTextSize = (Float) textSizeMethod.invoke(searchEditText);
                // The icon is a square 1.25 times the text size. For example, 40px text gives a
                // 50px icon.
                int textSize = (int) (rawTextSize * 1.25);
                drawable.setBounds(0, 0, textSize, textSize);
                // Of the three leading spaces, the middle one (index 1 to 2) is replaced by the
                // icon, leaving one space on each side before the hint.
                SpannableStringBuilder stopHint = new SpannableStringBuilder("   ");
                stopHint.append(hint);
                // With exclusive bounds, text typed at either edge does not join the image span.
                stopHint.setSpan(new ImageSpan(drawable), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Method setHintMethod = clazz.getMethod("setHint", CharSequence.class);
                setHintMethod.invoke(searchEditText, stopHint);
            } catch (Exception e) {
                // ignore
            }
        }
        return this;
    }

    /**
     * Set the EditText cursor to a simple resource id.
     */
    public SearchViewCustomizer setEditTextCursorResId(int resId) {
        if (mQueryTextViewId != 0) {
            AutoCompleteTextView searchEditText = findById(mQueryTextViewId);
            try {
                // Writes the private TextView field mCursorDrawableRes. If the running platform
                // lacks this field or rejects access, the exception is swallowed and the cursor
                // stays unchanged.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchEditText, resId);
            } catch (Exception e) {
                // ignore
            }
        }
        return this;
    }

    /**
     * Set the SearchView Search Button icon.
     *
     * @param drawable the SearchView drawable resource
     */
    public SearchViewCustomizer setSearchDrawable(Drawable drawable) {
        if (mSearchButtonId != 0) {
            ImageView searchCloseBtn = findById(mSearchButtonId);
            searchCloseBtn.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Set the SearchView Search Button icon.
     *
     * @param resId the SearchView drawable resource id
     */
    public SearchViewCustomizer setSearchIcon(int resId) {
        if (mSearchButtonId != 0) {
            ImageView searchCloseBtn = findById(mSearchButtonId);
            searchCloseBtn.setImageResource(resId);
        }
        return this;
    }

    /**
     * Set the SearchView Button Close icon.
     *
     * @param drawable the SearchView drawable resource
     */
    public SearchViewCustomizer setCloseDrawable(Drawable drawable) {
        if (mCloseButtonId != 0) {
            ImageView searchCloseBtn = findById(mCloseButtonId);
            searchCloseBtn.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Set the SearchView Button Close icon.
     *
     * @param resId the SearchView drawable resource id
     */
    public SearchViewCustomizer setCloseIcon(int resId) {
        if (mCloseButtonId != 0) {
            ImageView searchCloseBtn = findById(mCloseButtonId);
            searchCloseBtn.setImageResource(resId);
        }
        return this;
    }

    /**
     * Set the SearchView Button Voice icon.
     *
     * @param drawable the SearchView drawable resource
     */
    public SearchViewCustomizer setVoiceDrawable(Drawable drawable) {
        if (mVoiceButtonId != 0) {
            ImageView searchCloseBtn = findById(mVoiceButtonId);
            searchCloseBtn.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Set the SearchView Button Voice icon.
     *
     * @param resId the SearchView drawable resource id
     */
    public SearchViewCustomizer setVoiceIcon(int resId) {
        if (mVoiceButtonId != 0) {
            ImageView searchCloseBtn = findById(mVoiceButtonId);
            searchCloseBtn.setImageResource(resId);
        }
        return this;
    }

    /**
     * Set the SearchView Button Submit icon.
     *
     * @param drawable the SearchView drawable resource
     */
    public SearchViewCustomizer setSubmitDrawable(Drawable drawable) {
        if (mSubmitButtonId != 0) {
            ImageView searchCloseBtn = findById(mSubmitButtonId);
            searchCloseBtn.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Set the SearchView Button Submit icon.
     *
     * @param resId the SearchView drawable resource id
     */
    public SearchViewCustomizer setSubmitIcon(int resId) {
        if (mSubmitButtonId != 0) {
            ImageView searchCloseBtn = findById(mSubmitButtonId);
            searchCloseBtn.setImageResource(resId);
        }
        return this;
    }

    /**
     * Returns null when the id name did not resolve.
     */
    public AutoCompleteTextView getAutoCompleteTextView() {
        return mQueryTextViewId == 0 ? null :
                (AutoCompleteTextView) findById(mQueryTextViewId);
    }

    public ImageView getCloseButton() {
        return mCloseButtonId == 0 ? null : (ImageView) findById(mCloseButtonId);
    }

    public View getSearchPlate() {
        return mSearchPlateId == 0 ? null : findById(mSearchPlateId);
    }

    /**
     * The unchecked cast uses the caller's expected type. A view of another type throws
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findById(int id) {
        return (T) mSearchView.findViewById(id);
    }
}
