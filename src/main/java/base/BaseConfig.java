/*
 * Empty abstract base type; subclasses gain nothing beyond Object from it.
 */
package base;

public abstract class BaseConfig {
}
