package com.telrofen.xtmedic;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost run: Robolectric's default shadow fakes addTab and never fills the TabWidget. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * With no methods, this shadow fakes nothing, so the real TabSpec code runs too.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
