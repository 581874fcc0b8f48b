/*
 * Click handler for the about dialog's download button: it logs event id_1_4 through BDStatistics,
 * opens the download address with a VIEW intent in the controller's activity, then dismisses the
 * dialog.
 */
package us.renbenix.edit.sdk.base.controller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import us.renbenix.bigdata.BDStatistics;

class DownloadClickListener implements android.view.View.OnClickListener {
    final PGEditAboutDialog dialog;

    DownloadClickListener(PGEditAboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BDStatistics.logEvent(dialog.controller.mActivity, "id_1_4");
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("http://download.editor-app.example/api/v1/downloadApk?channel=sdk"));
        dialog.controller.mActivity.startActivity(intent);
        dialog.dismiss();
    }
}
