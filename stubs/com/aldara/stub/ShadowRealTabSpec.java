package com.aldara.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Empty shadow, so that the host's real TabHost.TabSpec runs.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
