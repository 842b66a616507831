package lib.shared.app.model;

/**
 * The urls of a user's stored profile photo and its thumbnail.
 */
public class ProfilePhotos {
    private final String photoUrl;
    private final String thumbUrl;

    public ProfilePhotos(String photoUrl, String thumbUrl) {
        this.photoUrl = photoUrl;
        this.thumbUrl = thumbUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
