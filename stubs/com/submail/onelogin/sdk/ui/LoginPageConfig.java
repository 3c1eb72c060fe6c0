// Stand-in for the Submail one-tap login SDK (com.submail.onelogin.sdk), a carrier sign-in service that is not
// rebuilt here: the look of its login page, which this stand-in does not show.
package com.submail.onelogin.sdk.ui;

import android.view.View;

public class LoginPageConfig {
    public static class Builder {
        public Builder setDialogTheme(boolean dialog, int width, int height, int x, int y, boolean bottom) {
            return this;
        }

        public Builder setAuthActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setStatusBar(int color, boolean light, boolean hidden) {
            return this;
        }

        public Builder setprivacyRemindText(String text) {
            return this;
        }

        public Builder setAuthActivityViewIds(int back, int number, int provider, int submit, int loading,
                                              int switchLogin, int checkbox, int agreement) {
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setWebviewActivityViewIds(int back, int webView) {
            return this;
        }

        public Builder setExtendView(int viewId, View.OnClickListener listener) {
            return this;
        }

        public Builder setPrivacyPolicy(int viewId, String url) {
            return this;
        }

        public LoginPageConfig build() {
            return new LoginPageConfig();
        }
    }
}
