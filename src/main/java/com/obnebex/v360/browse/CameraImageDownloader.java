package com.obnebex.v360.browse;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obnebex.common.http.client.QueryBuilder;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.model.CameraModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches the camera's media over HTTP with the login token of the Wi-Fi camera model, as the
 * camera answers media reads only with a token in the query.
 */
public class CameraImageDownloader extends BaseImageDownloader {

    public CameraImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // Media is only served over Wi-Fi; the Wi-Fi model holds the login token as its name.
        CameraModel camera = V360Application.getModel().getWifiConnection();
        if (camera != null && camera.getName() != null) {
            QueryBuilder query = new QueryBuilder();
            query.add(CameraProperty.Token.getKey(), camera.getName());
            imageUri = imageUri + (imageUri.contains("?") ? "&" : "?") + query.build();
        }
        return super.getStreamFromNetwork(imageUri, extra);
    }
}
