/*
 * Downloads an image for an ImageView from one of three density variants of an Image and shows it
 * once the download finishes. Control runs from downloadImage through the wrappers into dispatch,
 * which calls selectImageUrl to pick a URL, then startDownload to tag the view and queue work on
 * the shared two-thread executor. On that thread fetchImage runs the GET request and posts the
 * decoded bitmap back to the view's thread, where setBitmap applies it. The view is held only
 * through a WeakReference, and its tag records the most recently requested URL, so a finished
 * download is applied only if the view still wants that URL.
 */
package com.adyen.threeds2.internal.api;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.adyen.threeds2.internal.api.challenge.model.Image;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Supports downloading of an {@link Image} from its URL.
 */
public final class ImageDownloader extends Api {
    /**
     * Caps concurrent downloads across all views; further requests wait in the executor's queue.
     */
    private static final int THREAD_COUNT = 2;
    private static int nextState;
    private static int lastState = 1;
    /**
     * Single shared instance; the private constructor prevents others, so every caller shares one
     * executor.
     */
    public static final ImageDownloader INSTANCE = new ImageDownloader();
    /**
     * Created once when the class loads and shared by every download in the process.
     */
    private static final Executor executor = Executors.newFixedThreadPool(THREAD_COUNT);

    static {
        int state = nextState;
        int i = (state ^ 80) + ((state & 80) << 1) - 1;
        lastState = i % 128;
        int i2 = i % 2;
    }

    private ImageDownloader() {
    }

    /**
     * Routes to one of the handlers below; the handler is chosen from the three keys.
     */
    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        int i3 = ~i;
        int i4 = ~i1;
        int i5 = ~i2;
        int i6 = i * 69 + i1 * -67 + (~(i | i1) | ~(i3 | i4 | i5) | ~(i2 | i1)) * -68 + ~(i3 | i5 | i1) * -68
                + (~(i4 | i5) | i3) * 68;
        switch (i6) {
            case 1:
                return fetchImage(args);
            case 2:
                return setBitmap(args);
            case 3:
                return startDownload(args);
            default:
                return selectImageUrl(args);
        }
    }

    /**
     * Downloads an {@link Image} from its URL, preferring the variant that fits the screen density. The
     * {@code imageView} is updated with the downloaded image. The behaviour is unspecified when invoked on an
     * ImageView that is currently downloading an image.
     *
     * @param imageView ImageView to display the image
     * @param image     Image
     */
    public final void downloadImage(final ImageView imageView, final Image image) {
        int i = lastState + 72;
        int i2 = ~i + (i << 1);
        int i3 = i2 % 128;
        nextState = i3;
        if (i2 % 2 != 0) {
            throw null;
        }
        // A null view or image produces no download and leaves the view unchanged.
        if (imageView == null || image == null) {
            i3 += 55;
            lastState = i3 % 128;
            if (i3 % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return;
        }
        // Reads the density of the system display rather than the view's own context, so every
        // view gets the same preference order.
        int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Above 320 dpi the order is extraHigh, high, medium. For example, 480 dpi lands here,
        // while exactly 320 falls to the next branch.
        if (densityDpi > 320) {
            int i4 = nextState;
            int i5 = ((i4 ^ 97) | (i4 & 97)) << 1;
            int i6 = -((~i4 & 97) | (i4 & ~97));
            int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
            lastState = i7 % 128;
            if (i7 % 2 == 0) {
                final String[] urls = new String[4];
                urls[0] = image.getExtraHigh();
                urls[0] = image.getHigh();
                urls[2] = image.getMedium();
                showImage(imageView, urls);
            } else {
                showImage(imageView, image.getExtraHigh(), image.getHigh(), image.getMedium());
            }
            int i9 = lastState;
            int i10 = i9 | 55;
            int i11 = (i10 << 1) - (~(i9 & 55) & i10);
            nextState = i11 % 128;
            int i12 = i11 % 2;
        } else if (densityDpi > 240) {
            int i13 = lastState;
            int i14 = (i13 ^ 119) + ((i13 & 119) << 1);
            nextState = i14 % 128;
            if (i14 % 2 != 0) {
                final String[] urls = new String[3];
                urls[1] = image.getHigh();
                urls[1] = image.getMedium();
                urls[3] = image.getExtraHigh();
                showImage(imageView, urls);
            } else {
                showImage(imageView, image.getHigh(), image.getMedium(), image.getExtraHigh());
            }
            int i15 = nextState;
            int i16 = i15 & 73;
            int i17 = i16 - ~-(-((i15 ^ 73) | i16)) - 1;
            lastState = i17 % 128;
        } else {
            // At 240 dpi and below the order is medium, high, extraHigh, so a low-density screen
            // still gets a larger image when medium is null.
            showImage(imageView, image.getMedium(), image.getHigh(), image.getExtraHigh());
            int i19 = nextState;
            int i20 = (i19 ^ 106) + ((i19 & 106) << 1) - 1;
            lastState = i20 % 128;
            if (i20 % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
        }
    }

    /**
     * Packs {this, view, urls} in the order selectImageUrl reads.
     */
    private void showImage(ImageView imageView, String... urls) {
        dispatch(new Object[]{this, imageView, urls}, -1129747840, 1129747840, System.identityHashCode(this));
    }

    /**
     * Packs {this, weakRef, url} in the order startDownload reads.
     */
    private void queueDownload(final WeakReference<ImageView> weakReference, final String url) {
        dispatch(new Object[]{this, weakReference, url}, -472812486, 472812489, System.identityHashCode(this));
    }

    /**
     * Packs {this, url, weakRef} in the order fetchImage reads; called from an executor thread.
     */
    private void download(String url, WeakReference weakReference) {
        dispatch(new Object[]{this, url, weakReference}, 1736011540, -1736011539, System.identityHashCode(this));
    }

    @Override // com.adyen.threeds2.internal.api.Api
    protected final int getConnectTimeout() {
        int i = lastState;
        int i2 = i ^ 47;
        int i3 = (i & 47) << 1;
        int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
        nextState = i4 % 128;
        int i5 = i4 % 2;
        int connectTimeout = Api.connectTimeout;
        if (i5 != 0) {
            throw null;
        }
        int i6 = nextState;
        int i7 = i6 & 93;
        int i8 = (i6 ^ 93) | i7;
        int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
        lastState = i9 % 128;
        if (i9 % 2 == 0) {
            int i10 = 36 / 0;
        }
        return connectTimeout;
    }

    @Override // com.adyen.threeds2.internal.api.Api
    protected final int getReadTimeout() {
        int i = nextState + 109;
        lastState = i % 128;
        if (i % 2 == 0) {
            int readTimeout = Api.readTimeout;
            throw null;
        }
        return Api.readTimeout;
    }

    /**
     * Scans the first three URLs in preference order and queues only the first non-null one. For
     * example, with [null, "h", "x"] only "h" is downloaded. If all three are null, nothing is
     * queued. No other variant is tried if the chosen download later fails.
     */
    private static Object selectImageUrl(Object[] args) {
        ImageDownloader imageDownloader = (ImageDownloader) args[0];
        ImageView imageView = (ImageView) args[1];
        String[] urls = (String[]) args[2];
        int state = lastState;
        int i = ((state | 58) << 1) - (state ^ 58) - 1;
        nextState = i % 128;
        int index;
        if (i % 2 != 0) {
            int length = urls.length;
            index = 1;
        } else {
            int length = urls.length;
            index = 0;
        }
        while (index < 3) {
            int state1 = lastState;
            int i2 = state1 & 77;
            int i3 = i2 + ((state1 ^ 77) | i2);
            int i4 = i3 % 128;
            nextState = i4;
            String url;
            if (i3 % 2 != 0) {
                url = urls[index];
                int i5 = 49 / 0;
            } else {
                url = urls[index];
            }
            if (url != null) {
                // Wraps the view in a fresh WeakReference so a pending download doesn't keep the
                // view, and whatever it references, alive.
                dispatch(new Object[]{imageDownloader, new WeakReference<>(imageView), url}, -472812486, 472812489,
                        System.identityHashCode(imageDownloader));
                int i6 = nextState;
                int i7 = i6 & 85;
                int i8 = -(-((i6 ^ 85) | i7));
                int i9 = (i7 & i8) + (i8 | i7);
                lastState = i9 % 128;
                int i10 = i9 % 2;
                return null;
            }
            // Advances index by one for the values 0 to 2. For example, index 1 gives (1 ^ -9) =
            // -10, plus (1 & ~8) << 1 = 2, plus 10, which is 2.
            index = (index ^ -9) + ((index & ~8) << 1) + 10;
            int i11 = i4 & 29;
            int i12 = i4 | 29;
            int i13 = (i11 & i12) + (i11 | i12);
            lastState = i13 % 128;
            int i14 = i13 % 2;
        }
        int i15 = lastState + 123;
        nextState = i15 % 128;
        if (i15 % 2 != 0) {
            throw null;
        }
        return null;
    }

    /**
     * Runs on the caller's thread. It records the URL as the view's tag before queueing, so a
     * later call on the same view overwrites the tag and marks any earlier download as stale.
     */
    private static Object startDownload(Object[] args) {
        ImageDownloader imageDownloader = (ImageDownloader) args[0];
        WeakReference weakReference = (WeakReference) args[1];
        String url = (String) args[2];
        int state = lastState;
        int i = state & 21;
        int i2 = ((state ^ 21) | i) << 1;
        int i3 = -((state | 21) & ~i);
        int i4 = (i2 & i3) + (i3 | i2);
        nextState = i4 % 128;
        int i5 = i4 % 2;
        // If the view has already been collected, get() yields null and the NullPointerException
        // ends the request before anything is queued.
        try {
            if (i5 == 0) {
                ((ImageView) weakReference.get()).setTag(url);
            } else {
                ((ImageView) weakReference.get()).setTag(url);
                int i6 = 67 / 0;
            }
        } catch (NullPointerException unused) {
            return null;
        }
        int i7 = lastState + 102;
        int i8 = ~i7 + (i7 << 1);
        nextState = i8 % 128;
        int i9 = i8 % 2;
        // Moves the blocking network call off the caller's thread onto the shared pool.
        executor.execute(() -> imageDownloader.download(url, weakReference));
        int i10 = nextState + 57;
        lastState = i10 % 128;
        if (i10 % 2 == 0) {
            int i11 = 84 / 0;
        }
        return null;
    }

    /**
     * Runs on an executor thread. It issues a blocking GET through the inherited execute and reads
     * the view only after the response arrives. An IOException drops the request silently, leaving
     * the view as it was.
     */
    private static Object fetchImage(Object[] args) {
        ImageDownloader imageDownloader = (ImageDownloader) args[0];
        String url = (String) args[1];
        Reference weakReference = (WeakReference) args[2];
        byte[] body;
        ImageView imageView;
        try {
            body = imageDownloader.execute(new Request.Builder().url(url).get().build()).getBody();
            imageView = (ImageView) weakReference.get();
        } catch (IOException unused) {
            return null;
        }
        // A null view means it was collected during the download, so the body is discarded.
        if (imageView != null) {
            int state = nextState;
            int i = (state ^ 5) + ((state & 5) << 1);
            lastState = i % 128;
            if (i % 2 != 0) {
                // The tag check keeps an older download from replacing the image of a newer
                // request that reused the same view.
                if (imageView.getTag().equals(url)) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                    // Views may only be changed on their own thread, so the bitmap is handed over
                    // through post and applied later by setBitmap.
                    imageView.post(() -> dispatch(new Object[]{imageView, bitmap}, 1826125429, -1826125427,
                            (int) System.currentTimeMillis()));
                    int state1 = nextState;
                    int i2 = ((state1 | 110) << 1) - (state1 ^ 110) - 1;
                    lastState = i2 % 128;
                    int i3 = i2 % 2;
                }
            } else {
                imageView.getTag().equals(url);
                throw null;
            }
        }
        int state2 = nextState;
        int i4 = state2 & 15;
        int i5 = (((state2 ^ 15) | i4) << 1) - ((state2 | 15) & ~i4);
        lastState = i5 % 128;
        if (i5 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return null;
    }

    /**
     * Runs on the view's thread via post, after fetchImage has confirmed the tag still matches.
     */
    private static Object setBitmap(Object[] args) {
        ImageView imageView = (ImageView) args[0];
        Bitmap bitmap = (Bitmap) args[1];
        int state = lastState;
        int i = state & 19;
        int i2 = ((state | 19) & ~i) - ~(i << 1) - 1;
        nextState = i2 % 128;
        int i3 = i2 % 2;
        imageView.setImageBitmap(bitmap);
        int state1 = lastState;
        int i4 = state1 ^ 125;
        int i5 = ((state1 & 125) | i4) << 1;
        int i6 = -i4;
        int i7 = ((i5 | i6) << 1) - (i5 ^ i6);
        nextState = i7 % 128;
        if (i7 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return null;
    }
}
