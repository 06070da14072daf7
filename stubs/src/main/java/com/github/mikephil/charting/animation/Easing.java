// Stand-in for MPAndroidChart's Easing (not served by any registry): only the easing option names
// the app passes to animateX; the stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { Linear, EaseInOutQuad }
}
