/*
 * Does on focus what MatrixClickListener does on click. The focused right-column view's index is
 * stored in frameGrid[2] for the selected left item, then the lines are redrawn and checkMatched
 * runs. Losing focus does nothing.
 */
package app.draredor;

import android.view.View;

class MatrixFocusListener implements View.OnFocusChangeListener {
    final p007 owner;
    MatrixFocusListener(p007 activity) {
        owner = activity;
    }
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            int i;
            for(i = 0; i < owner.itemCount; i++){
                if(v == owner.rightViews[i]) {
                    break;
                }
            }
            if (i < owner.itemCount) {
                AnimationArchive.instance.frameGrid[2][owner.selectedIndex] = i;
                owner.drawMatchLines();
                owner.checkMatched();
            }
        }
    }
}
