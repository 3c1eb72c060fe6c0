// Stand-in for China Mobile's SSO SDK (com.cmic.sso.sdk), a carrier sign-in service that is not rebuilt here:
// the look of its login page, which this stand-in does not show.
package com.cmic.sso.sdk;

public class AuthThemeConfig {
    /**
     * Every setter ignores its arguments and returns the same builder, so no look is stored,
     * unlike the SDK's builder, which keeps each value for its login page.
     */
    public static class Builder {
        public Builder setStatusBar(int color, boolean light) {
            return this;
        }

        public Builder setAuthContentView(android.view.View view) {
            return this;
        }

        public Builder setNavTextSize(int size) {
            return this;
        }

        public Builder setNavTextColor(int color) {
            return this;
        }

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setNumberSize(int size, boolean bold) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offset) {
            return this;
        }

        public Builder setLogBtnImgPath(String path) {
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            return this;
        }

        public Builder setLogBtnOffsetY_B(int offset) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offset) {
            return this;
        }

        public Builder setLogBtn(int width, int height) {
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            return this;
        }

        public Builder setCheckTipText(String text) {
            return this;
        }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
            return this;
        }

        public Builder setPrivacyState(boolean state) {
            return this;
        }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2, String name3, String url3, String name4, String url4) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int offset) {
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            return this;
        }

        public Builder setPrivacyText(int size, int color, int clauseColor, boolean gravityCenter, boolean bold) {
            return this;
        }

        public Builder setClauseColor(int color, int clauseColor) {
            return this;
        }

        public Builder setClauseLayoutResID(int layoutId, String backId) {
            return this;
        }
    }
}
