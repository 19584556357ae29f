/*
 * Discards the ready-file notification and keeps no reference to composer.
 */
package app.video;

import java.io.File;

public class NullFileCallbackC implements VideoEncoder.FileCallback {

    public NullFileCallbackC(VideoComposer composer) {
    }

    @Override
    public void onFileReady(File file) {
    }
}
