/*
 * Abstract Runnable base that declares no members of its own, so concrete subclasses must supply
 * run().
 */
package app.base;

public abstract class BaseTask implements Runnable {
}
