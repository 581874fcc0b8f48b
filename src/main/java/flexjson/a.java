/*
 * Builds, by reflection, and caches per thread a description of a class's properties, each held in
 * a b keyed by name in a sorted map. Properties come from get, is and set methods declared on the
 * class, and from public non-static, non-transient fields. Each description links to its
 * superclass's description, and the whole ancestry is built on construction. Lookups walk this
 * chain, so a subclass entry hides a same-named ancestor entry.
 */
package flexjson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class a
{
   private Class            b;
   private Map<String,b>    d;
   private a                c;
   
   /**
    * One cache map per thread, so no locking is needed; entries are never removed.
    */
   private static ThreadLocal<Map<Class,a>> a = new ThreadLocal<Map<Class,a>>();
   
   /**
    * Creates this thread's map on first use and returns null for a null class, which ends a
    * superclass chain. Each class is built at most once per thread.
    */
   public static a a( Class clazz )
   {
      if ( a.get() == null )
      {
         a.set( new HashMap<Class,a>() );
      }
      if ( clazz == null ) 
         return null;

      if ( ! a.get().containsKey( clazz ) )
      {
         a.get().put( clazz, new a( clazz ) );
      }
      return a.get().get( clazz );
   }

   protected a( Class beanClass )
   {
      b = beanClass;

      // The superclass description is fetched before this class is scanned, so it is cached first.
      // For Object, getSuperclass returns null and c stays null.
      c = a( beanClass.getSuperclass() );
      c();
   }
   
   /**
    * Copies only names missing from base, so entries already in base win.
    */
   private void a( Map<String,b> base, Map<String,b> addition )
   {
      
      for  ( String propertyName : addition.keySet() )
      {
         if ( !base.containsKey( propertyName ) )
         {
            base.put( propertyName, addition.get( propertyName ) );
         }
      }
   }

   private void c()
   {
      d = new TreeMap<String,b>();
      // getDeclaredMethods returns methods of any visibility declared on this class only;
      // inherited ones come through the superclass chain.
      Method[] methods = b.getDeclaredMethods();
 
      for ( Method m : methods )
      {
         if ( Modifier.isStatic( m.getModifiers() ) ) continue;
         int parameterCount = m.getParameterTypes().length;

         String pname = m.getName();
         // Zero-argument methods whose names start with get or is become readers, for example
         // isOpen giving "open"; other names are skipped.
         if ( (pname.length() > 3 || pname.startsWith( "is" ) )&& parameterCount == 0 )
         {
            String propertyName;
            if( pname.startsWith( "get" ) )
            {
               // getName gives "name", and getURL stays "URL".
               propertyName = d( pname.substring( 3 ) );
               if ( !d.containsKey( propertyName ) )  
                  d.put( propertyName, new b( propertyName, this ) );
            }
            else if ( pname.startsWith( "is" ) )
            {

                propertyName = d( pname.substring( 2 ) );
                if ( !d.containsKey( propertyName ) )  
                   d.put( propertyName, new b( propertyName, this ) );
            }
            else continue;
            
            // b.b keeps this reader only if its return type matches the type already set for the
            // property.
            b p = d.get( propertyName );
            p.b( m );
         }
         else if ( pname.length() > 3 && parameterCount == 1 && pname.startsWith( "set" ) ) 
         {
            String propertyName = d( pname.substring( 3 ) );    
            if ( !d.containsKey( propertyName ) )
            {
               d.put( propertyName, new b( propertyName, this ) );
            }
            b p = d.get( propertyName );
            p.a( m );
         }
      } 
      
      // getFields returns public fields, inherited ones included. A field adds an entry only when
      // no method has already created a property of that name.
      Field[] fields = b.getFields();
      
      for ( Field f : fields )
      {
          int modifiers = f.getModifiers();         
          if ( Modifier.isStatic( modifiers ) || Modifier.isTransient(modifiers) ) continue;
                   
       
          if ( !d.containsKey( f.getName() ) )
          {
             d.put( f.getName(), new b( f, this ) );
          }                                       
      }
      
   }
   
   /**
    * Lowercases the first letter: "Name" gives "name", and a one-letter "X" gives "x". A name
    * whose first two letters are both capitals, like "URL", stays as is.
    */
   private String d( String name )
   {
      if ( name.length() < 2 ) return name.toLowerCase();
      if ( Character.isUpperCase( name.charAt( 0 ) ) && Character.isUpperCase( name.charAt( 1 ) ) )
      {
         return name;
      }
      
      return Character.toLowerCase( name.charAt( 0 ) ) + name.substring( 1 );
   }
   
   public a a()
   {
      return c;
   }
   
   /**
    * Searches this class and then each ancestor, returning the first match, or null.
    */
   public b a( String name )
   {
      a bd = this;
      while ( bd != null )
      {
         b p = bd.d.get( name );
         if (  p != null ) return p;
         bd = bd.c;
      }
      return null;
   }
   
   /**
    * Starts from a copy of this class's map and merges each ancestor outward, so nearer entries
    * win. Values come back sorted by name.
    */
   public Collection<b> b()
   {
      TreeMap<String, b> effectiveProperties = new TreeMap<String,b>( this.d );
      a bd = c;
      while ( bd != null )
      {
         a( effectiveProperties, bd.d );
         bd = bd.c;
      }
      return effectiveProperties.values();
   }
   
   /**
    * Checks only this class's own map, not its ancestors.
    */
   public boolean b( String name )
   {
      return d.containsKey( name );
   }

   /**
    * Looks up a declared field of any visibility on this exact class, returning null if absent.
    */
   protected Field c( String name )
   {
      try
      {
         return b.getDeclaredField( name );
      }
      catch ( NoSuchFieldException e ) {}
      return null;
   }
}
