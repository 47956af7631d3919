// Stand-in for the Unity engine's own activity, which this project does not hold: it lets the
// launch activity run. A plain empty view takes the place of the game's player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}
