package us.renbenix.edit.sdk;

import android.app.Activity;
import android.os.Bundle;

import us.renbenix.edit.sdk.base.controller.PGEditController;

/**
 * The edit screen: its layout, the controller that runs the edit, and the view the controller
 * drives. PGEditSDK.startEdit opens it with the photo's path ("input") and the output path
 * ("output_file"); it ends with RESULT_OK and the output path when a changed photo is saved.
 */
public class PGEditActivity extends Activity {
    private PGEditController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg_sdk_edit_main);
        controller = new PGEditController();
        controller.setActivity(this);
        controller.onCreate(new PGEditView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        controller.keyBack();
    }
}
