// Stand-in for MPAndroidChart's IBarDataSet (not served by any registry): a bar data set; colours
// are read per stack slot (stacked bars) or per entry (plain bars) via getColor(int).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
