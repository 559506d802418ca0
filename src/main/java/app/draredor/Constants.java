/*
 * An empty public class with no fields or methods.
 */
package app.draredor;

public class Constants
{
}
