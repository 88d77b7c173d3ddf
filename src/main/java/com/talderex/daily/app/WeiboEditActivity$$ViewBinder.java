/*
 * Connects the four view fields of a WeiboEditActivity to views in a layout source and clears them
 * again. bind finds each id with findRequiredView and casts it with castView to the field's type.
 * The exception is mAttachmentBox: its field is a plain View, so it takes the found view as it is.
 * unbind nulls the same four fields.
 */
package com.talderex.daily.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;

public class WeiboEditActivity$$ViewBinder<T extends WeiboEditActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, android.R.id.edit, "field 'mEditView'");
        target.mEditView = (EditText) finder.castView(view, android.R.id.edit, "field 'mEditView'");
        view = finder.findRequiredView(source, R.id.attachment_box, "field 'mAttachmentBox'");
        target.mAttachmentBox = view;
        view = finder.findRequiredView(source, R.id.attachment_title, "field 'mAttachmentTitle'");
        target.mAttachmentTitle = (TextView) finder.castView(view, R.id.attachment_title, "field 'mAttachmentTitle'");
        view = finder.findRequiredView(source, R.id.attachment_url, "field 'mAttachmentUrl'");
        target.mAttachmentUrl = (TextView) finder.castView(view, R.id.attachment_url, "field 'mAttachmentUrl'");
    }

    @Override public void unbind(T target) {
        target.mEditView = null;
        target.mAttachmentBox = null;
        target.mAttachmentTitle = null;
        target.mAttachmentUrl = null;
    }
}
