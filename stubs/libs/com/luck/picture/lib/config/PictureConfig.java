// Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib.config), written for this project.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int TYPE_IMAGE = 1;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;

    /** Result intent extra: the picked pictures, an ArrayList<LocalMedia>. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    /** Request intent extras read by the picker: mime type (int), camera (boolean), and the chained settings (int). */
    public static final String EXTRA_MIME_TYPE = "extra_mime_type";
    public static final String EXTRA_CAMERA = "extra_camera";
    public static final String EXTRA_MIN_SELECT_NUM = "extra_min_select_num";
    public static final String EXTRA_IMAGE_SPAN_COUNT = "extra_image_span_count";
    public static final String EXTRA_SELECTION_MODE = "extra_selection_mode";

    private PictureConfig() {
    }
}
