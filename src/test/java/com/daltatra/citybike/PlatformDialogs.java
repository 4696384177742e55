package com.daltatra.citybike;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadow for every test (robolectric.properties): Robolectric's managed dialogs ask
 * onCreateDialog(int) only, while the platform asks onCreateDialog(int, Bundle), the one
 * GpsActivity overrides: the platform's own showDialog and dismissDialog run instead.
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Dialogs.class, real).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(Dialogs.class, real).dismissDialog(id);
    }

    @ForType(Activity.class)
    interface Dialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);
    }
}
