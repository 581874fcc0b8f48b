/*
 * Dialog that lets the user take a photo or pick one from the gallery, for either the avatar or
 * the background picture. Both choices close the dialog and start another activity for a result:
 * request code 1001 for the camera and 1002 for the gallery. The request goes through the fragment
 * when one was given, so the result returns to it, and otherwise through the activity. picturePath
 * picks the file pair under MediaCache.cacheRootDir: exactly "/oblatix/avater.jpg" selects the
 * avatar files and any other path the background files. deleteTempPictures and dismissDialog
 * remove that pair once the caller is done.
 */
package com.oblatix.sports.social.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.widget.BaseDialog;

import java.io.File;

public class PictureSelectDialog extends BaseDialog implements View.OnClickListener
{
    private static final String logTag = Logger.tagFor(PictureSelectDialog.class);
    private TextView titleText;
    private TextView cameraText;
    private TextView galleryText;
    private Button confirmButton;
    private String storageState = null;
    private Fragment hostFragment = null;
    private String titleString;
    private String buttonString;
    private Activity hostActivity;
    /**
     * Compared by exact string equality in startCameraCapture and deleteTempPictures;
     * "/oblatix/user_bg.jpg" and any unexpected path both select the background files.
     */
    public String picturePath;

    public PictureSelectDialog(Activity activity, int titleId, int buttonId, String pathStr)
    {
        super(activity);
        hostActivity = activity;
        titleString = (String) hostActivity.getResources().getText(titleId);
        buttonString = (String) hostActivity.getResources().getText(buttonId); 
        picturePath = pathStr;
    }

    /**
     * The fragment is kept so startActivityForResult can go through it and it receives the result;
     * hostActivity still supplies the resources and the dialog's context.
     */
    public PictureSelectDialog(Fragment fragment, int titleId, int buttonId, String pathStr)
    {
        super(fragment.getActivity());
        hostFragment = fragment;
        hostActivity = fragment.getActivity();
        titleString = (String) hostActivity.getResources().getText(titleId);
        buttonString = (String) hostActivity.getResources().getText(buttonId); 
        picturePath = pathStr;
    }

    private void bindViews()
    {
        titleText = (TextView) findViewById(R.id.text_title);
        cameraText = (TextView) findViewById(R.id.text_camera);
        galleryText = (TextView) findViewById(R.id.text_gallery);
        confirmButton = (Button) findViewById(R.id.btn_bottom);
        titleText.setText(titleString);
        confirmButton.setText(buttonString);
        confirmButton.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        galleryText.setOnClickListener(this);
    }

    private void startCameraCapture()
    {
        storageState = Environment.getExternalStorageState();
        // Without mounted external storage nothing starts and no message is shown.
        if (storageState.equals(Environment.MEDIA_MOUNTED))
        {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f;
            if(picturePath.equals("/oblatix/avater.jpg"))
            {  
                f = new File(MediaCache.cacheRootDir, "/oblatix/avater_big.jpg");
            }
            else
            {
                f = new File(MediaCache.cacheRootDir, "/oblatix/user_bg_big.jpg");
            }
            // EXTRA_OUTPUT makes the camera app write the full image to the _big file instead of
            // returning it in the result.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            if (hostFragment != null)
            {
                hostFragment.startActivityForResult(intentFromCapture, 1001);
            }
            else
            {
                hostActivity.startActivityForResult(intentFromCapture, 1001);
            }
        }
    }

    private void startGalleryPick()
    {
        storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED))
        {
            Intent intentPick = new Intent(Intent.ACTION_PICK);
            // Limits the picker to images in external storage.
            intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (hostFragment != null)
            {
                hostFragment.startActivityForResult(intentPick, 1002);
            }
            else
            {
                hostActivity.startActivityForResult(intentPick, 1002);
            }
        }
    }

    public void deleteTempPictures()
    {
        File cacheFile = null;
        File destFile = null;
        if(picturePath.equals("/oblatix/avater.jpg"))
        {
            cacheFile = new File(MediaCache.cacheRootDir, 
                    "/oblatix/avater_big.jpg");
            destFile = new File(MediaCache.cacheRootDir, 
                    "/oblatix/avater.jpg");
        }
        else
        {
            cacheFile = new File(MediaCache.cacheRootDir, 
                    "/oblatix/user_bg_big.jpg");
            destFile = new File(MediaCache.cacheRootDir, 
                    "/oblatix/user_bg.jpg");
        }
        
        // isFile keeps a directory of the same name from being deleted; the delete results are not
        // checked.
        if(cacheFile.exists() && cacheFile.isFile())
        {
            cacheFile.delete();
        }
        if(destFile.exists() && destFile.isFile())
        {
            destFile.delete();
        }
    }
    
    /**
     * Ends a pick once its upload is over: closes the dialog if it is still open and removes the
     * picture files it made, as the profile screens do after their uploads.
     */
    public void dismissDialog()
    {
        if (isShowing())
        {
            dismiss();
        }
        deleteTempPictures();
    }

    @Override
    public void onClick(View v)
    {
        // The bottom button only closes the dialog and starts nothing.
        if (v == confirmButton)
        {
            dismiss();
        }
        else if (v == cameraText)
        {
            // Dismissed before launching so the dialog is already gone when the other activity
            // returns.
            dismiss();
            startCameraCapture();
        }
        else if (v == galleryText)
        {
            dismiss();
            startGalleryPick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_picture_dialog);
        bindViews();
    }
}
