/*
 * Callbacks a ComponentFrag sends its host: vertical scroll offsets, and taps on headers, grade
 * cells and the add-test button.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import android.view.View;

public interface ComponentListener {
    void onScrollChange(int x, int y);
    void onRowHeadClicked(View v, boolean isForTestGuru);
    void onRowGradeClicked(View v, boolean isForTestGuru);
    void onAddTestClicked(View v);
}
