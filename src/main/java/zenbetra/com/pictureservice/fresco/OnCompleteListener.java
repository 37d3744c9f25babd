package zenbetra.com.pictureservice.fresco;

/**
 * Told once the requested picture is shown, or could not be loaded.
 */
public interface OnCompleteListener {

    void onSuccess();

    void onFail();
}
