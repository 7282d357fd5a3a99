/*
 * Option objects passed with a float view id to FloatViewManager.show. FloatOptions holds the
 * cancel and touch-outside flags that every kind inherits; DialogConfig adds texts, buttons and
 * listeners set through its Builder or directly, WebViewConfig a title and content, and
 * ProgressConfig a message with chaining setters.
 */
package com.veltevio.basic_lib.floatview.core;

import android.view.View;

/**
 * Options handed with a float view id to FloatViewManager.show.
 */
public class FloatViewConfig {

    public static class FloatOptions {
        /**
         * Both flags start true, so any float view can be cancelled and closes on an outside touch
         * unless told otherwise.
         */
        public boolean cancelable = true;
        public boolean dismissOnTouchOutside = true;
    }

    public static class DialogConfig extends FloatOptions {
        public String title;
        public CharSequence content;
        public String positiveText;
        public String negativeText;
        public View.OnClickListener positiveListener;
        public View.OnClickListener negativeListener;
        public boolean hideNegative;
        /**
         * Starts true; the other dialog flags start false.
         */
        public boolean autoDismiss = true;
        public boolean showTitle;
        public boolean showContent;
        public boolean showCloseButton;
        public boolean showProgress;
        public boolean modal;
        public DismissCallback dismissListener;

        public interface DismissCallback {
            void onDismiss();
        }

        public static class Builder {
            /**
             * build returns this same object, so calls made on the Builder after build still
             * change a config already handed out.
             */
            private final DialogConfig config = new DialogConfig();

            public Builder title(String title) {
                config.title = title;
                return this;
            }

            public Builder content(CharSequence content) {
                config.content = content;
                return this;
            }

            public Builder positiveText(String text) {
                config.positiveText = text;
                return this;
            }

            public Builder negativeText(String text) {
                config.negativeText = text;
                return this;
            }

            public Builder positiveListener(View.OnClickListener listener) {
                config.positiveListener = listener;
                return this;
            }

            public Builder negativeListener(View.OnClickListener listener) {
                config.negativeListener = listener;
                return this;
            }

            public Builder cancelable(boolean cancelable) {
                config.cancelable = cancelable;
                return this;
            }

            public Builder modal(boolean modal) {
                config.modal = modal;
                return this;
            }

            public Builder showNegativeButton(boolean show) {
                // Stored inverted: showNegativeButton(false) sets hideNegative, which defaults to
                // false, so the negative button shows unless hidden.
                config.hideNegative = !show;
                return this;
            }

            public DialogConfig build() {
                return config;
            }
        }
    }

    public static class WebViewConfig extends FloatOptions {
        public String title;
        public String content;
        public boolean outsideClickable;
        private DestroyListener destroyListener;

        public interface DestroyListener {
            void onDestroy();
        }

        public DestroyListener getDestroyListener() {
            return destroyListener;
        }
    }

    public static class ProgressConfig extends FloatOptions {
        public String message;

        /**
         * Sets the inherited flag and returns this config, so it can chain with setMessage.
         */
        public ProgressConfig setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressConfig setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
