/*
 * Empty abstract base type with no members, fields or methods declared.
 */
package base;

public abstract class BaseAdapter {
}
