/*
 * Declares an empty public class; it has no fields, methods or behavior.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

public class PGEftTable {
}
