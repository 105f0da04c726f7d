/*
 * Display modes; MediaView.setViewMode enables tilt only for Panorama.
 */
package com.obnebex.v360.views.video;

public enum ViewMode {
    Panorama,
    ShotGlass,
    ShotGlassTransparent,
    Editor,
    EditorTransparent
}
