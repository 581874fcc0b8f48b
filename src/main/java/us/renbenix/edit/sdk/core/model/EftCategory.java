/*
 * Four effect groupings as enum constants: Filter, Frame, Lighting, Advance.
 */
package us.renbenix.edit.sdk.core.model;

public enum EftCategory {
    Filter,
    Frame,
    Lighting,
    Advance;
}
