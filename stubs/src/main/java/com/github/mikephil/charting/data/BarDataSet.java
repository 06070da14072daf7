// Stand-in for MPAndroidChart's BarDataSet (not served by any registry): bar entries with
// colours (setColor / setColors, one per stack slot) and value-label settings from DataSet.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
