// Stand-in for MPAndroidChart's ColorTemplate (not served by any registry): five palettes of
// opaque colours, chosen for this stand-in, that the app joins and indexes by enum ordinal.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFFE53935, 0xFF8E24AA};
    public static final int[] JOYFUL_COLORS = {0xFFFFB300, 0xFF00ACC1, 0xFFD81B60, 0xFF7CB342, 0xFF5E35B1};
    public static final int[] COLORFUL_COLORS = {0xFF3949AB, 0xFFF4511E, 0xFF00897B, 0xFFC0CA33, 0xFF6D4C41};
    public static final int[] VORDIPLOM_COLORS = {0xFF90CAF9, 0xFFA5D6A7, 0xFFFFCC80, 0xFFEF9A9A, 0xFFCE93D8};
    public static final int[] LIBERTY_COLORS = {0xFF546E7A, 0xFF26A69A, 0xFFAB47BC, 0xFFFFA726, 0xFF8D6E63};
}
