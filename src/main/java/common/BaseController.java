/*
 * Empty abstract base type in this package, declaring no members.
 */
package common;

public abstract class BaseController {
}
