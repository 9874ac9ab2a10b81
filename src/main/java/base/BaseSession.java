/*
 * Empty abstract base type; extending it adds nothing to subclasses.
 */
package base;

public abstract class BaseSession {
}
