/*
 * Stand-in for com.google.firebase.dynamiclinks.DynamicLink (firebase-dynamic-links, not served):
 * its Builder and the Android and iOS parameters. The link is the long form
 * <domainUriPrefix>?link=<link>&afl=<android fallback>&ibi=<bundle id>&ifl=<ios fallback>.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    static final String KEY_LINK = "link";

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter(KEY_LINK, String.valueOf(link));
            if (androidParameters != null && androidParameters.fallbackUrl != null) {
                // The library's no-argument AndroidParameters.Builder takes the app's package name
                // and writes it to the long link as apn; this stub has no package name, so only
                // afl is added.
                builder.appendQueryParameter("afl", androidParameters.fallbackUrl.toString());
            }
            if (iosParameters != null) {
                builder.appendQueryParameter("ibi", iosParameters.bundleId);
                if (iosParameters.fallbackUrl != null) {
                    builder.appendQueryParameter("ifl", iosParameters.fallbackUrl.toString());
                }
            }
            return new DynamicLink(builder.build());
        }

        /** Nothing shortens the link here, so the suffix is ignored and the long link is returned. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            final Uri shortLink = buildDynamicLink().getUri();
            // The returned Task is already complete, whereas the library's must wait for the
            // shortening request to the Firebase service.
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {

        private final Uri fallbackUrl;

        private AndroidParameters(Uri fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {

            private Uri fallbackUrl;

            public Builder() {
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(fallbackUrl);
            }
        }
    }

    public static final class IosParameters {

        private final String bundleId;
        private final Uri fallbackUrl;

        private IosParameters(String bundleId, Uri fallbackUrl) {
            this.bundleId = bundleId;
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {

            private final String bundleId;
            private Uri fallbackUrl;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, fallbackUrl);
            }
        }
    }
}
