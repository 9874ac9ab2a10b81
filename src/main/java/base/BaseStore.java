/*
 * Empty abstract base type that declares no fields or methods.
 */
package base;

public abstract class BaseStore {
}
