/*
 * An abstract base for named loggers. It holds the name field that getName returns and declares,
 * as abstract, the logging calls for trace, debug, info, warn and error, both with and without a
 * Marker, in message-only, one-argument, two-argument, varargs and throwable forms, along with the
 * level-enabled checks. Each concrete subclass decides how messages are formatted and written. For
 * Java serialization, readResolve replaces a deserialized instance with the logger LoggerRegistry
 * returns for the same name, so loggers travel by name rather than by state.
 */
package org.slf4j.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import logging.LoggerRegistry;
import logging.Named;
import org.slf4j.Marker;

/**
 * Named LOGGER.
 */
abstract class NamedLoggerBase implements Named, Serializable {

	/**
	 * Leaves name null until a subclass assigns the protected field.
	 */
	public NamedLoggerBase() {
		super();
	}
	
	// region Named implementation
	@Override
	public String getName() {
		return name;
	}
	// endregion

	// region Using

	protected String name;
	/**
	 * The Marker overloads come first; none has a body here, so a concrete logger must implement
	 * every one of them.
	 */
	public abstract void warn(final Marker marker, final String msg, final Throwable throwable);
	public abstract void warn(final Marker marker, final String msg, final Object... arguments);
	public abstract void warn(final Marker marker, final String msg, final Object arg1, final Object arg2);
	public abstract void warn(final Marker marker, final String msg, final Object arg1);
	public abstract void warn(final Marker marker, final String msg);
	public abstract void info(final Marker marker, final String msg, final Throwable throwable);
	public abstract void info(final Marker marker, final String msg, final Object... arguments);
	public abstract void info(final Marker marker, final String msg, final Object arg1, final Object arg2);
	public abstract void info(final Marker marker, final String msg, final Object arg1);
	public abstract void info(final Marker marker, final String msg);
	public abstract void error(final Marker marker, final String msg, final Throwable throwable);
	public abstract void error(final Marker marker, final String msg, final Object... arguments);
	public abstract void error(final Marker marker, final String msg, final Object arg1, final Object arg2);
	public abstract void error(final Marker marker, final String msg, final Object arg1);
	public abstract void error(final Marker marker, final String msg);

	public abstract void debug(final Marker marker, final String msg, final Throwable throwable);
	public abstract void debug(final Marker marker, final String msg, final Object... arguments);
	public abstract void debug(final Marker marker, final String msg, final Object arg1, final Object arg2);
	public abstract void debug(final Marker marker, final String msg, final Object arg1);
	public abstract void debug(final Marker marker, final String msg);

	public abstract void trace(final Marker marker, final String msg, final Throwable throwable);
	public abstract void trace(final Marker marker, final String msg, final Object... arguments);
	public abstract void trace(final Marker marker, final String msg, final Object arg1, final Object arg2);
	public abstract void trace(final Marker marker, final String msg, final Object arg1);
	public abstract void trace(final Marker marker, final String msg);

	public abstract boolean isWarnEnabled(final Marker marker);
	public abstract boolean isWarnEnabled();
	public abstract void warn(final String msg, final Throwable throwable);
	public abstract void warn(final String msg, final Object... arguments);
	public abstract void warn(final String msg, final Object arg1, final Object arg2);
	public abstract void warn(final String msg, final Object arg1);
	public abstract void warn(final String msg);
	public abstract boolean isInfoEnabled(final Marker marker);

	public abstract boolean isTraceEnabled(final Marker marker);
	@Override
	public abstract boolean isTraceEnabled();
	@Override
	public abstract void trace(final String msg, final Throwable throwable);
	public abstract void trace(final String msg, final Object... arguments);
	@Override
	public abstract void trace(final String msg, final Object arg1, final Object arg2);
	@Override
	public abstract void trace(final String msg, final Object arg1);
	@Override
	public abstract void trace(final String msg);
	public abstract boolean isInfoEnabled();
	public abstract void info(final String msg, final Throwable throwable);
	public abstract void info(final String msg, final Object... arguments);
	public abstract void info(final String msg, final Object arg1, final Object arg2);
	public abstract void info(final String msg, final Object arg1);
	public abstract void info(final String msg);
	public abstract boolean isErrorEnabled(final Marker marker);

	public abstract boolean isDebugEnabled(final Marker marker);
	public abstract boolean isDebugEnabled();
	public abstract boolean isErrorEnabled();
	public abstract void debug(final String msg, final Throwable throwable);
	public abstract void debug(final String msg, final Object... arguments);
	public abstract void debug(final String msg, final Object arg1, final Object arg2);
	public abstract void debug(final String msg, final Object arg1);
	public abstract void debug(final String msg);
	@Override
	public abstract void error(final String msg, final Throwable throwable);
	public abstract void error(final String msg, final Object... arguments);
	@Override
	public abstract void error(final String msg, final Object arg1, final Object arg2);

	public abstract void error(final String msg, final Object arg1);
	@Override
	public abstract void error(final String msg);
	// endregion

	// region Implementation

	// On deserialization, resolve to the logger registered under the same name.
	public Object readResolve() throws ObjectStreamException {
		// Uses getName rather than the field, so a subclass that overrides getName controls the
		// registry lookup key.
		return LoggerRegistry.getLogger(this.getName());
	}

	/**
	 * A fixed serialVersionUID keeps streams written with this value readable; changing it makes
	 * deserializing them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7535258609338176893L;

	// endregion
}
