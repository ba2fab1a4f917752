package app.constant;

public class Constants {
    // Result codes that FullScreenViewActivity gives back to the grid.
    public static final int REFRESH_GALLERY_CODE = 300;
    public static final int REFRESH_GALLERY_WITH_DELAY_CODE = 301;
}
