/*
 * A set over a fixed base set plus a HashSet of additions. Membership checks see both layers, but
 * add, remove, clear and the bulk operations change only the additions. Iteration and toArray
 * yield the additions first, then the base elements.
 */
package flexjson;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class d implements Set
{
   Set a;
   Set b;
   
   
   public d( Set baseSet ) 
   { 
      a = baseSet;
      b = new HashSet();
   }
   
   @Override
   public boolean add( Object e )
   {
      return b.add( e );
   }

   @Override
   public boolean addAll( Collection c )
   {
      return b.addAll( c );
   }

   @Override
   public void clear()
   {
      b.clear();
   }

   @Override
   public boolean contains( Object o )
   {
      // Checks the additions first, then the base set.
      return b.contains( o ) || a.contains( o );
   }

   @Override
   public boolean containsAll( Collection c )
   {
      for ( Object o : c )
      {
         if ( !contains( o ) ) return false;
      }
      return true;
   }

   @Override
   public boolean isEmpty()
   {
      return b.isEmpty() && a.isEmpty();
   }

   @Override
   public Iterator iterator()
   {
      return new c( b, a );
   }

   @Override
   public boolean remove( Object o )
   {
      // Only the additions layer is searched, so a base element stays and contains still reports
      // it.
      return b.remove( o );
   }

   @Override
   public boolean removeAll( Collection c )
   {
      return b.removeAll( c );
   }

   @Override
   public boolean retainAll( Collection c )
   {
      return b.retainAll( c );
   }

   @Override
   public int size()
   {
      // Sums the layers separately, so an element present in both counts twice.
      return b.size() + a.size();
   }

   @Override
   public Object[] toArray()
   {
      Object[] added = b.toArray();
      Object[] fixed = a.toArray();
      Object[] results = new Object[ added.length + fixed.length ];
      System.arraycopy( added, 0, results, 0, added.length);
      System.arraycopy( fixed, 0, results, added.length, fixed.length);     
      return results;
   }

   @Override
   public Object[] toArray( Object[] array )
   {
      throw new IllegalStateException( "Not implemeneted" );
   }

 
}
