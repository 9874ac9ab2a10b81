/*
 * Empty abstract base type holding no fields and no methods.
 */
package base;

public abstract class BaseRecord {
}
