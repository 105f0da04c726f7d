/*
 * Stand-in for the phone's media framework (a device part) on Robolectric's shadows, for the tests
 * and the start. A video file is known by its metadata and its samples, FRAME_US apart: added by a
 * test, or read when opened from a file of the camera stand-in or from a clip its muxer wrote. The
 * codecs: a decoder that hands each sample on as a frame of the renderer's surface, and an encoder
 * fed from the EGL window surface on each swap with the frame's presentation time as its data; the
 * muxer heads a file with its track's size (as an MP4's track header holds it), so a muxed clip
 * holds its size and the times of the frames written. The player is Robolectric's, which keeps the
 * player's state and timing, with a known video's size. The media store of videos tells its
 * cursors' observers of each change, as the phone's does.
 */
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.camera.WifiCameraStandIn;

public final class PhoneMedia {

    static final long FRAME_US = 100_000;
    /** The muxer's track header: its size, "tkhd", the track's width and height. */
    static final int TRACK_HEADER = 16;
    static final int TKHD = 0x746b6864;
    static volatile SurfaceTexture decoderSurface;
    static volatile MediaCodec encoder;
    static volatile long presentationNs;
    private static final Set<String> known = new HashSet<>();
    private static final Map<DataSource, int[]> sizes = new ConcurrentHashMap<>();

    private PhoneMedia() {
    }

    /** A video of that size and length at path, and the codecs that decode and encode it. */
    public static synchronized void addVideo(String path, int width, int height, long durationMs) {
        known.add(path);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        sizes.put(source, new int[] {width, height});
        ShadowMediaExtractor.addTrack(source,
                MediaFormat.createVideoFormat("video/avc", width, height), new byte[(int) (durationMs * 1000 / FRAME_US) * 8]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(8, 8,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                        Object shadow = Shadow.extract(surface);
                        decoderSurface = shadow instanceof ShadowSurface ? ((ShadowSurface) shadow).getSurfaceTexture()
                                : NativeSurface.textures.get((Long) ReflectionHelpers.getField(surface, "mNativeObject"));
                    }
                }));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(8, 8, (in, out) -> out.put(in)));
    }

    public static synchronized void clear() {
        ShadowMediaCodec.clearCodecs();
        known.clear();
        sizes.clear();
        decoderSurface = null;
        encoder = null;
    }

    /** Reads a video file of the camera stand-in the first time it is opened. */
    static synchronized void open(String path) {
        File file = new File(path);
        if (known.contains(path) || !file.isFile()) {
            return;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            long millis = WifiCameraStandIn.videoMillis(bytes);
            ByteBuffer clip = ByteBuffer.wrap(bytes);
            if (millis >= 0) {
                addVideo(path, WifiCameraStandIn.VIDEO_WIDTH, WifiCameraStandIn.VIDEO_HEIGHT, millis);
            } else if (bytes.length >= TRACK_HEADER && clip.getInt(4) == TKHD) {
                // A clip of the muxer: the last frame's time plus a frame is its length.
                long lastUs = bytes.length > TRACK_HEADER ? clip.getLong(bytes.length - 8) + FRAME_US : 0;
                addVideo(path, clip.getInt(8), clip.getInt(12), lastUs / 1000);
            }
        } catch (IOException e) {
            // unreadable: the phone knows nothing of it
        }
    }

    /** Queues one buffer into the encoder, as its input surface would on a swap. */
    static void feedEncoder(long timeUs, int flags) {
        MediaCodec codec = encoder;
        int index = codec.dequeueInputBuffer(1_000_000);
        ByteBuffer buffer = codec.getInputBuffer(index);
        int size = 0;
        if (flags == 0) {
            buffer.order(java.nio.ByteOrder.BIG_ENDIAN).putLong(timeUs);
            size = 8;
        }
        codec.queueInputBuffer(index, 0, size, timeUs, flags);
    }

    /** The phone's codecs: the decoder draws released frames onto its surface. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec self;

        @Implementation
        protected Surface createInputSurface() {
            encoder = self;
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            feedEncoder(0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        @Override
        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            super.releaseOutputBuffer(index, render);
            if (render && decoderSurface != null) {
                try {
                    Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                    post.setAccessible(true);
                    post.invoke(null, new WeakReference<>(decoderSurface));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A swap of the encoder's window surface hands the frame to the encoder. */
    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            feedEncoder(presentationNs / 1000, 0);
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
            presentationNs = nsecs;
            return true;
        }
    }

    /** The phone's muxer: a track added heads the file with the track's size. */
    @Implements(MediaMuxer.class)
    public static class Muxer extends ShadowMediaMuxer {
        @Implementation
        protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
            int track = ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
            List<String> names = Arrays.asList(keys);
            ByteBuffer header = ByteBuffer.allocate(TRACK_HEADER).putInt(TRACK_HEADER).putInt(TKHD)
                    .putInt((Integer) values[names.indexOf(MediaFormat.KEY_WIDTH)])
                    .putInt((Integer) values[names.indexOf(MediaFormat.KEY_HEIGHT)]).rewind();
            nativeWriteSampleData(muxer, track, header, 0, TRACK_HEADER, 0, 0);
            return track;
        }
    }

    /** The phone's extractor: samples are FRAME_US apart. */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        private int sample;

        @Override
        @Implementation
        protected void setDataSource(String path) {
            open(path);
            super.setDataSource(path);
        }

        @Override
        @Implementation
        protected boolean advance() {
            sample++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            return sample * FRAME_US;
        }

        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
        }
    }

    /** The phone's player: a known video has its size. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected int getVideoWidth() {
            int[] size = sizes.get(getDataSource());
            return size == null ? 0 : size[0];
        }

        @Override
        @Implementation
        protected int getVideoHeight() {
            int[] size = sizes.get(getDataSource());
            return size == null ? 0 : size[1];
        }
    }

    /** Surfaces of the native graphics mode, which keep the texture that they draw to. */
    @Implements(Surface.class)
    public static class NativeSurface extends ShadowNativeSurface {
        static final Map<Long, SurfaceTexture> textures = new ConcurrentHashMap<>();

        @Implementation
        protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) throws Surface.OutOfResourcesException {
            long pointer = ShadowNativeSurface.nativeCreateFromSurfaceTexture(texture);
            textures.put(pointer, texture);
            return pointer;
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected void setDataSource(String path) {
            open(path);
            super.setDataSource(path);
        }
    }

    /**
     * The phone's media store of videos: rows of _id, _data, _display_name, _size and the date
     * taken. A cursor is told of each change of the store and reads its rows again on requery.
     */
    public static class Store extends ContentProvider {
        public static final List<Object[]> rows = new CopyOnWriteArrayList<>();

        /** The media scanner: a video file scanned gets its row. */
        public static void scan(File file) {
            if (file.getName().endsWith(".mp4")) {
                rows.add(new Object[]{rows.size() + 1L, file.getAbsolutePath(), file.getName(), file.length(), file.lastModified()});
                RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String folder = args == null ? "\0" : args[0].replace("%", "");
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public boolean requery() {
                    ReflectionHelpers.setField(MatrixCursor.class, this, "rowCount", 0);
                    fill(this, projection, folder);
                    return super.requery();
                }
            };
            fill(cursor, projection, folder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        /** The rows in that folder, newest first. */
        private static void fill(MatrixCursor cursor, String[] projection, String folder) {
            List<Object[]> found = new ArrayList<>();
            for (Object[] row : rows) {
                if (((String) row[1]).contains(folder)) {
                    found.add(row);
                }
            }
            Collections.sort(found, (a, b) -> Long.compare((Long) b[4], (Long) a[4]));
            for (Object[] row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[column(projection[i])];
                }
                cursor.addRow(values);
            }
        }

        private static int column(String name) {
            switch (name) {
                case "_id": return 0;
                case "_data": return 1;
                case "_display_name": return 2;
                case "_size": return 3;
                default: return 4;
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            rows.removeIf(row -> row[1].equals(args[0]));
            if (rows.size() != before) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
