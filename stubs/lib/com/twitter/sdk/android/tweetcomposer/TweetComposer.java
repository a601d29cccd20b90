// Stand-in for the Twitter Kit's TweetComposer (not served by any registry): Builder.createIntent
// makes a plain share Intent (ACTION_SEND) with the tweet text and image, the image readable by the
// receiving app.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private String text = "";
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null)
                throw new IllegalArgumentException("Context must not be null.");
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (imageUri == null) {
                intent.setType("text/plain");
            } else {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        }
    }
}
