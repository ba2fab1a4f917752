/*
 * Lists six crop presets as plain enum constants with no fields or behaviour.
 */
package app.com.imagegallery2;

enum CropDemoPreset {
    RECT, CIRCULAR, CUSTOMIZED_OVERLAY, MIN_MAX_OVERRIDE, SCALE_CENTER_INSIDE, CUSTOM
}
