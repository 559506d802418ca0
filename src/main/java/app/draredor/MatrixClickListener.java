/*
 * Clicking a right-column view pairs it with the selected left item by storing its index in
 * frameGrid[2]. It then calls drawMatchLines and checkMatched.
 */
package app.draredor;

import android.view.View;

class MatrixClickListener implements View.OnClickListener {
    final p007 owner;
    MatrixClickListener(p007 activity) {
        owner = activity;
    }
    public void onClick(View v) {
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
