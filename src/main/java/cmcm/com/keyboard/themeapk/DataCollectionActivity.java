/*
 * Shows one button whose label and action depend on the stored data collection choice. PolicyUtils
 * must be initialised before that choice is read. A click stores the opposite of the value read in
 * onCreate, then closes the screen.
 */
package cmcm.com.keyboard.themeapk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cmcm.com.keyboard.themeapk.base.R;
import cmcm.com.keyboard.themeapk.utils.PolicyUtils;

/**
 * Says what data the app collects, and agrees to or revokes that collection.
 */
public class DataCollectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_collection);
        PolicyUtils.init(this);
        // The choice is read once, and the click flips this snapshot rather than reading the value
        // again.
        final boolean accepted = PolicyUtils.isAccepted();
        Button button = findViewById(R.id.data_collection_button);
        button.setText(accepted ? R.string.data_collection_revoke : R.string.data_collection_agree);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyUtils.setAccepted(!accepted);
                finish();
            }
        });
    }
}
