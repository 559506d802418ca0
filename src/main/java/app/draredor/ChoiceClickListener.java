/*
 * Selects a left-column item when it is clicked. It finds the index of the clicked view, copies
 * that item's frame ids into the shared AnimationArchive and plays them, then moves the blue
 * highlight from the old selection to the new one.
 */
package app.draredor;

import android.graphics.Color;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

class ChoiceClickListener implements View.OnClickListener {
    final p007 owner;
    ChoiceClickListener(p007 activity) {
        owner = activity;
    }
    public void onClick(View v) {
        int i;
        for(i = 0; i < owner.itemCount; i++){
            if(v == owner.leftViews[i]) {
                break;
            }
        }
        // A view that is not in leftViews leaves i equal to itemCount, so nothing changes.
        if (i < owner.itemCount){
            AnimationArchive.instance.frameIds = new ArrayList<Integer>(
                    AnimationArchive.instance.sprites.get(AnimationArchive.instance.frameGrid[0][i]).entries);

            try {
                AnimationArchive.instance.playNext();
            } catch (IOException e) {
                e.printStackTrace();
            }
            owner.leftViews[owner.selectedIndex].setTextColor(owner.getResources().getColorStateList(R.drawable.text));
            owner.selectedIndex = i;
            owner.leftViews[i].setTextColor(Color.BLUE);
        }
    }
}
