/*
 * Immutable value for a finished sign-in, assembled only through its Builder. Token and id are
 * fixed when the builder is created. Name and photo are optional and stay null unless set before
 * build().
 */
package authmodel;

import android.net.Uri;

/**
 * A signed-in account: its token and id, with the name and photo of the picked credential.
 */
public final class LoginResult {
    private final String token;
    private final String id;
    private final String name;
    private final Uri photoUri;

    private LoginResult(Builder builder) {
        token = builder.token;
        id = builder.id;
        name = builder.name;
        photoUri = builder.photoUri;
    }

    /**
     * Setters return the builder so calls chain. build() copies the four current fields, so later
     * builder changes do not reach a result that was already built.
     */
    public static final class Builder {
        private final String token;
        private final String id;
        private String name;
        private Uri photoUri;

        public Builder(String token, String id) {
            this.token = token;
            this.id = id;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        public LoginResult build() {
            return new LoginResult(this);
        }
    }
}
