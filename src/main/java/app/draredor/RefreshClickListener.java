/*
 * Replays the current item's animation. It copies that item's entries into a new list in
 * AnimationArchive's frameIds and calls playNext. Any IOException from playback is printed.
 */
package app.draredor;

import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

class RefreshClickListener implements View.OnClickListener {
    final p008 owner;
    RefreshClickListener(p008 activity) {
        owner = activity;
    }
    public void onClick(View v) {
        AnimationArchive.instance.frameIds = new ArrayList<Integer>(
                AnimationArchive.instance.sprites.get(owner.currentIndex).entries);
        try {
            AnimationArchive.instance.playNext();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
