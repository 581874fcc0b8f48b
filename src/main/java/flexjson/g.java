/*
 * Declares one method that takes an ObjectBinder, a contents object, a target Type and a component
 * Class, and returns an Object.
 */
package flexjson;

import java.lang.reflect.Type;

public interface g
{
   public Object a( ObjectBinder context, Object contents, Type target, Class targetComponent );
}
