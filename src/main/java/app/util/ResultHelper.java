/*
 * Declares an abstract class that has no members and no body.
 */
package app.util;

public abstract class ResultHelper {}
