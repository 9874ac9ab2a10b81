/*
 * Empty abstract base type with nothing for subclasses to override.
 */
package base;

public abstract class BaseTask {
}
