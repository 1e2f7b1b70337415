/*
 * Stand-in for the Facebook SDK (sign-in and ads, not served): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final String contentDescription;
    private final String contentTitle;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentDescription = builder.contentDescription;
        contentTitle = builder.contentTitle;
        contentUrl = builder.contentUrl;
    }

    @Override
    public String toString() {
        return contentTitle + ": " + contentDescription + " " + contentUrl;
    }

    public static class Builder {
        private String contentDescription;
        private String contentTitle;
        private Uri contentUrl;

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
