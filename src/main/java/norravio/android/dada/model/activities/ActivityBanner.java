/*
 * Holds one activity banner: a page link and title, plus square and rectangle image variants that
 * each carry a sign, a path and an id.
 */
package norravio.android.dada.model.activities;

public class ActivityBanner {
        public String activityPageUrl;
        public String activityPageTitle;
        public String bannerSquareImageSign;
        public String bannerSquareImagePath;
        public String bannerRectangleImageSign;
        public String bannerRectangleImagePath;
        /**
         * One extension shared by both image variants.
         */
        public String imageExtension;
        public String bannerSquareImageId;
        public String bannerRectangleImageId;

}
