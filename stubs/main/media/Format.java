// Stand-in for a media player library's type (written from its callers in app.playlist):
// a media format, built with Format.Builder (setId, setContainerMimeType, build).
package media;

public final class Format {
    public final String id;
    public final String containerMimeType;

    private Format(Builder builder) {
        this.id = builder.id;
        this.containerMimeType = builder.containerMimeType;
    }

    public static final class Builder {
        private String id;
        private String containerMimeType;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setContainerMimeType(String containerMimeType) {
            this.containerMimeType = containerMimeType;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
