// Stand-in for the Branch referral service's content object; builds the share link locally on a
// placeholder domain from the object's and the link properties' values.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String title;
    private String description;
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private CONTENT_INDEX_MODE localIndexMode = CONTENT_INDEX_MODE.PUBLIC;

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        this.indexMode = mode;
        return this;
    }

    public BranchUniversalObject setLocalIndexMode(CONTENT_INDEX_MODE mode) {
        this.localIndexMode = mode;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("referral.example.com")
                .appendPath("link");
        if (linkProperties.getFeature() != null) {
            builder.appendQueryParameter("feature", linkProperties.getFeature());
        }
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        if (description != null) {
            builder.appendQueryParameter("description", description);
        }
        // The link is built on the spot on a fixed placeholder host, with the title, description
        // and index modes as query parameters, and the context is not used; the Branch SDK asks
        // its server for a short link instead.
        builder.appendQueryParameter("index", indexMode.name().toLowerCase());
        builder.appendQueryParameter("local_index", localIndexMode.name().toLowerCase());
        callback.onLinkCreate(builder.build().toString(), null);
    }
}
