/*
 * Holds one property's name, its owning description, an optional field, one reader and writers
 * keyed by parameter type. The property type g is fixed by whichever of the field, the first
 * reader or the first writer sets it first. Readers of another type are ignored, and c() picks the
 * writer taking exactly that type.
 */
package flexjson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class b
{
   protected Map<Class<?>, Method> d = new HashMap<Class<?>, Method>();
   
   protected Method b;
   protected Method c;
   protected Field  a;
   
   private a f;
   
   private String e;
   private Class g;
   

   public b( String name, a owner  )
   {
      this.e = name;
      this.f = owner;
      // Looks the field up by name on the owner's class only. It may be null, leaving the type
      // unset until a method supplies it.
      a = owner.c( name );
   }

   public b( Field field, a owner )
   {
     this.e = field.getName(); 
     this.f = owner;
     this.a = field;
     g = field.getType();
   }

   public String a() { return e; }
   
   public void a( Method m )
   {
      Class parameterType = m.getParameterTypes()[ 0 ]; 
      // The first writer fixes the type only if no field or reader did.
      if ( g == null ) g = parameterType;
           
      d.put( parameterType, m );
      m.setAccessible( true );
   }
   
   public Field b()
   {
      return a;
   }

   public void b( Method m )
   {
      if ( g == null )
      {
         g = m.getReturnType();
      }
      else if ( g != m.getReturnType() )
      {
         return;  // readers and writers have to match
      }
      b = m;
      b.setAccessible( true );
   }

   public Method c()
   {
      if ( c == null )
      {
         // A writer found here is cached in c. If none takes the property type, the same-named
         // property of the superclass description is asked, and its result is returned without
         // caching.
         c = d.get( g );
         if ( c == null )
         {
            if ( f.a() != null && f.a().b( e ) )
            {
               return f.a().a( e ).c();
            }
         }
      }
      return c;
   }
}
