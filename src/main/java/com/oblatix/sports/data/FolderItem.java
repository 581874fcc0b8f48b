package com.oblatix.sports.data;

/**
 * A folder of the camera's DCIM listing, as the media cache keeps it (its row id and name).
 */
public class FolderItem {
    public int folderId;
    public String folderName;
}
