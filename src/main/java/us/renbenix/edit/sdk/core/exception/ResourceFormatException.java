package us.renbenix.edit.sdk.core.exception;

import org.json.JSONException;

/**
 * An effect package's index.json lacks a part the installer needs.
 */
public class ResourceFormatException extends JSONException {
    public ResourceFormatException(String message) {
        super(message);
    }
}
