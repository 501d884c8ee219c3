/*
 * Stand-in for com.sun.awt.AWTUtilities, which JDK 17 no longer has (TipPanel calls it).
 * Hands on to Window.setOpacity; a display without translucency keeps the window opaque.
 */
package com.sun.awt;

import java.awt.GraphicsDevice;
import java.awt.Window;

public final class AWTUtilities {

    private AWTUtilities() {
    }

    public static void setWindowOpacity(Window window, float opacity) {
        GraphicsDevice device = window.getGraphicsConfiguration().getDevice();
        if (device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            window.setOpacity(Math.max(0f, Math.min(1f, opacity)));
        }
    }
}
