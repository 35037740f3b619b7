package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for a TV box's framework setting that the device does not start in touch mode (it is
 * driven by a remote); Robolectric's framework resources say it does.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        // Unlike Resources, config_defaultInTouchMode gives false; other ids pass through.
        return id != com.android.internal.R.bool.config_defaultInTouchMode && reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
