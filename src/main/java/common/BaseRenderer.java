/*
 * Empty abstract base type; it has no fields or methods.
 */
package common;

public abstract class BaseRenderer {
}
