package us.renbenix.edit.sdk.core.resource;

public enum InstallAction {
    // Clear, then install all what is in JSON
    All,
    // Install what is in JSON
    INSERT,
    /**
     * Passed to EftPkgDao.noOp by updateDatabase.
     */
    DELETE,
    // Update what is in JSON
    UPDATE,
}
