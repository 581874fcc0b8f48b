/*
 * Iterates several sets one after another. hasNext moves the index b past each exhausted iterator,
 * while next and remove act on the current iterator. Calling hasNext before next is therefore what
 * moves iteration past empty or finished sets.
 */
package flexjson;

import java.util.Iterator;
import java.util.Set;

public class c implements Iterator
{

   Iterator[] a;
   int b = 0;
   public c( Set... sets )
   {
      a = new Iterator[ sets.length ];
      for ( int i = 0; i < sets.length; i++ )
      {
         a[ i ] = sets[ i ].iterator();
      }
   }
   
   @Override
   public boolean hasNext()
   {
      if ( b < a.length && a[ b ].hasNext() ) 
      {
         return true;
      }
      else
      {
         b++;
         return b < a.length && hasNext(); 
      }
   }

   @Override
   public Object next()
   {
      return a[ b ].next(); 
   }

   @Override
   public void remove()
   {
      a[ b ].remove();      
   }

}
