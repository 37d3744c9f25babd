package zenbetra.com.pictureservice.fresco;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Changes a decoded picture before it is shown; subclasses override one of Fresco's process
 * methods.
 */
public abstract class PicPostprocessor extends BasePostprocessor {
}
