/*
 * Bundles the text, visibility flags, button callback and dismiss listener for one two-button
 * dialog. Callers fill it in and pass it to the dialog helpers, which only read it.
 */
package com.veltevio.spirit.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain settings holder read by DialogUtils.buildDialog. Setters return this for chaining.
 * cancelable defaults to false; an outside touch cancels only when touchOutsideCancelable is
 * also true.
 */
public class DialogBuilder
{
    /**
     * Has no setter, so callers assign it directly. It is attached only when non-null.
     */
    public DialogInterface.OnDismissListener dismissListener;
    public ButtonCallback callback;
    public String positiveText;
    public String negativeText;
    public String title;
    public CharSequence content;
    /**
     * Only hides the negative button. Its text and click listener are still set on the hidden
     * view.
     */
    public boolean hideNegative;
    /**
     * If showTitle is false or the title is empty, the built dialog shows the common tips string
     * instead of having no title.
     */
    public boolean showTitle;
    public boolean cancelable;
    /**
     * Starts true and has no setter. Clear it directly to allow back-key cancelling while blocking
     * outside touches.
     */
    public boolean touchOutsideCancelable = true;

    /**
     * Both methods get the shown dialog and the context it was built with. Clicks never dismiss on
     * their own, so implementations call dismiss themselves.
     */
    public interface ButtonCallback
    {
        void onPositive(Dialog dialog, Context context);
        void onNegative(Dialog dialog, Context context);
    }

    public DialogBuilder setCallback(ButtonCallback callback)
    {
        this.callback = callback;
        return this;
    }

    public DialogBuilder setShowTitle(boolean showTitle)
    {
        this.showTitle = showTitle;
        return this;
    }

    public DialogBuilder setHideNegative(boolean hideNegative)
    {
        this.hideNegative = hideNegative;
        return this;
    }

    public DialogBuilder setContent(CharSequence content)
    {
        this.content = content;
        return this;
    }

    public DialogBuilder setNegativeText(String text)
    {
        this.negativeText = text;
        return this;
    }

    public DialogBuilder setPositiveText(String text)
    {
        this.positiveText = text;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }
}
