/*
 * Empty abstract base type that declares no state or behaviour.
 */
package base;

public abstract class BaseEvent {
}
