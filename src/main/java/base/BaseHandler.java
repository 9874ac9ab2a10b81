/*
 * Empty abstract base type; it defines no methods for subclasses.
 */
package base;

public abstract class BaseHandler {
}
