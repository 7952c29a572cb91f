/*
 * Names the picker request kinds, each paired with a string key that get returns.
 */
package app.keys;

/**
 * Enum class for the request type keys.
 */
public enum PickerRequestType {
    GET_CONTENT("getContent"),
    TAKE_PICTURE("takePicture"),
    CROP_PICTURE("cropPicture"),
    MULTIPLE_PERMISSIONS("multiplePermissions"),
    GET_PLACES("getPlaces");

    private String key;

    PickerRequestType(String value) {
        key = value;
    }

    public String get() {
        return key;
    }
}
