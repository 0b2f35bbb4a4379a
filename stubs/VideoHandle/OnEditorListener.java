// Stand-in for EpMedia's VideoHandle.OnEditorListener (the EpMedia video editor is not served by any
// Maven registry): the callbacks of one editing job. They come on the job's own thread.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** @param progress 0 to 1 */
    void onProgress(float progress);
}
