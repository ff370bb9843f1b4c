/*
 * Shows the activity_activity_video layout and nothing else; it keeps no state and handles no
 * input.
 */
package it.cyvadex.comewithus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_video);


    }
}
