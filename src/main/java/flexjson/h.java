/*
 * An enum with exactly two constants, DEEP and SHALLOW.
 */
package flexjson;

public enum h { DEEP, SHALLOW }
