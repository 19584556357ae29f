/*
 * Ignores the finished file; the composer argument is never stored.
 */
package app.video;

import java.io.File;

public class NullFileCallbackA implements VideoEncoder.FileCallback {

    public NullFileCallbackA(VideoComposer composer) {
    }

    @Override
    public void onFileReady(File file) {
    }
}
