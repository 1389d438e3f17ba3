package reflect.proxy;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * Utility class for creating proxy objects that forward method calls to another object.
 */
public abstract class ProxyUtils {
    /**
     * Creates a proxy implementing the given interface that dispatches calls to the
     * given invocation handler. If the handler is null, the result is also null.
     */
    public static Object newProxy(Class interfaceType, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }

        // The cast checks that the proxy implements interfaceType. The proxy uses this class's
        // loader, so the interface must be visible to it.
        return interfaceType.cast(
                Proxy.newProxyInstance(
                        ProxyUtils.class.getClassLoader(),
                        new Class[] {interfaceType},
                        invocationHandler));
    }

    /**
     * Returns {@code true} if the collection contains the value, or, on eng and userdebug
     * builds, the value with a ":dev" suffix.
     */
    public static boolean containsOrDevVariant(Collection intentList, String intent) {
        // The ":dev" variant is only accepted on eng and userdebug builds.
        return intentList.contains(intent) || (isEngOrUserdebug() && intentList.contains(intent + ":dev"));
    }

    /**
     * Creates an invocation handler that re-dispatches a method call to the
     * same method on the target object. Returns null if the target is null.
     */
    public static InvocationHandler newForwardingHandler(final Object forwardingTarget) {
        return forwardingTarget != null
                ? new ForwardingHandler(forwardingTarget)
                : null;
    }

    /** Returns the Method loaded through {@code classLoader} that corresponds to {@code method}. */
    public static Method findDeclaredMethod(Method method, ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException {
        // Initializes the class in the given loader. getDeclaredMethod finds only methods declared
        // on that class, not inherited ones.
        final Class<?> targetClass =
                Class.forName((method.getDeclaringClass()).getName(), true, classLoader);
        return targetClass.getDeclaredMethod(method.getName(), method.getParameterTypes());
    }

    /**
     * Returns {@code true} if the build is an eng or userdebug build.
     */
    public static boolean isEngOrUserdebug() {
        final String type = Build.TYPE;
        return "eng".equals(type) || "userdebug".equals(type);
    }

    /** Handler returned by {@link #newForwardingHandler}. */
    public static class ForwardingHandler implements InvocationHandler {
        public final Object forwardingTarget;

        public ForwardingHandler(Object forwardingTarget) {
            this.forwardingTarget = forwardingTarget;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // The proxied method is declared by the interface, so this resolves that interface
                // in the target's loader on every call. The target must implement that copy for
                // invoke to accept it.
                Method realMethod = findDeclaredMethod(method,
                        forwardingTarget.getClass().getClassLoader());

                return realMethod.invoke(forwardingTarget, args);
            } catch (InvocationTargetException ex) {
                // Unwraps the exception so callers see the target's own exception rather than the
                // reflection wrapper.
                throw ex.getTargetException();
            } catch (ReflectiveOperationException ex) {
                // Lookup and access failures surface as an unchecked exception that names the
                // method.
                throw new RuntimeException("Reflection failed for method " + method, ex);
            }
        }

    }

}
