/*
 * An unchecked exception with no message or state of its own, so methods that throw it need not
 * declare it.
 */
package oracle.opatch;

public class SymbolFailureException
    extends RuntimeException
{
}
