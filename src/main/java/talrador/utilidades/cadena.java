/*
 * Splits a string at every occurrence of a literal separator, with no regular expressions, keeping
 * empty pieces between separators.
 */
package talrador.utilidades;

import java.util.Vector;

public class cadena
{

    // Divide el texto en las partes que separa el separador
    public static String[] split(String original, final String separator)
    {

    Vector nodes = new Vector();

    int index = original.indexOf(separator);

    while ( index >= 0 )
      {

      nodes.addElement( original.substring(0, index) );
      original = original.substring(index + separator.length());

      index = original.indexOf(separator);

      }

    // The remainder after the last separator is always added, so "a||b" split on "|" gives {"a",
    // "", "b"}, and text with no separator gives a one-element array.
    nodes.addElement( original );

    String[] result = new String[ nodes.size() ];

    if ( nodes.size() > 0 )
        for ( int loop = 0; loop < nodes.size(); loop++ )
        {
        result[loop] = (String)nodes.elementAt( loop );
        }

    return result;

    }

}
