/*
 * Declares one method that takes an ObjectBinder and a Path and returns a Class.
 */
package flexjson;

public interface e
{
   public Class a( ObjectBinder context, Path path );
}
