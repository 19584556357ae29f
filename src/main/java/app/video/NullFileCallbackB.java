/*
 * A file callback that does nothing; its composer argument is unused.
 */
package app.video;

import java.io.File;

public class NullFileCallbackB implements VideoEncoder.FileCallback {

    public NullFileCallbackB(VideoComposer composer) {
    }

    @Override
    public void onFileReady(File file) {
    }
}
