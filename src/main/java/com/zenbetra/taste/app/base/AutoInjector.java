/*
 * Binds views and listener methods by reflection. inject walks the target's class chain from its
 * runtime class up to, but not including, baseTarget. It fills fields marked ViewInject with views
 * found through a ViewFinder and registers methods marked ListenerInject as listener callbacks.
 * Each view gets one shared MethodInvocationHandler, which installs a dynamic Proxy of each
 * listener interface through the view's matching setter and routes calls to the annotated method
 * by an "interface|method" key. Errors from fields, setters and targets are logged instead of
 * thrown.
 */
package com.zenbetra.taste.app.base;

import android.util.Log;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AutoInjector {

    private static final String SERVICE_PACKAGE = "";

    private AutoInjector() {
    }

    public interface ViewFinder {
        View findViewById(int pId);
    }

    public interface ViewContainer {
        void setContentView(int id, boolean showTitle);
    }

    /**
     * An array field gets one view per id; a non-array field gets the view for the first id.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ViewInject {
        int[] value();
    }

    /**
     * listener is the interface to implement; method names the interface method to bind when the
     * interface declares more than one, and when empty the annotated method's own name is used.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface ListenerInject {
        int[] value();

        Class<?> listener() default View.OnClickListener.class;

        String method() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ContentLayout {
        int value();
    }

    /**
     * Stops at the superclass of the runtime class, so only members declared in the concrete class
     * are processed; for MyActivity extends BaseActivity, only MyActivity's fields and methods.
     */
    public static void inject(ViewFinder target) {
        inject(target, target.getClass().getSuperclass(), target);
    }

    /**
     * baseTarget must be the target's class or one of its ancestors; otherwise the walk passes
     * Object and getDeclaredFields is called on null.
     */
    public static void inject(ViewFinder target, Class<?> baseTarget) {
        inject(target, baseTarget, target);
    }

    public static void inject(Object target, Class<?> baseTarget,
                              ViewFinder viewFinder) {

        // Kept for one inject call, so a view used by methods in several classes of the chain
        // shares one handler and gets each listener proxy set only once.
        Map<View, MethodInvocationHandler> viewMethodInvocationMap = new HashMap<View, MethodInvocationHandler>();

        Class<?> clazz = target.getClass();
        while (!baseTarget.equals(clazz)) {
            // set fields
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                try {
                    // Allows private fields to be set; primitive fields are skipped.
                    field.setAccessible(true);
                    Object obj = null;
                    if (!field.getType().isPrimitive()) {
                        Annotation[] annotations = field.getAnnotations();
                        for (Annotation annotation : annotations) {
                            if (annotation instanceof ViewInject) {
                                int[] viewIds = ((ViewInject) annotation)
                                        .value();
                                if (viewIds == null || viewIds.length == 0) {
                                    continue;
                                }

                                Class<?> fieldType = field.getType();
                                // For an array field, a view that is not found leaves a null
                                // element; a component type that cannot hold the view makes
                                // Array.set throw, and the catch below logs it and moves on to the
                                // next field.
                                if (fieldType.isArray()) {
                                    obj = Array.newInstance(
                                            fieldType.getComponentType(),
                                            viewIds.length);
                                    for (int i = 0; i < viewIds.length; i++) {
                                        View view = viewFinder
                                                .findViewById(viewIds[i]);
                                        Array.set(obj, i, view);
                                    }
                                } else if (viewIds.length > 0) { // normal view
                                    View view = viewFinder
                                            .findViewById(viewIds[0]);
                                    obj = view;
                                }
                            }
                        }
                    }
                    // The field is only written when a value was found, so a missing view leaves a
                    // non-array field as it was.
                    if (obj != null) {
                        field.set(target, obj);
                    }
                } catch (Exception e) {
                    Log.e("AutoInjector.inject", field.toString(), e);
                }
            }

            // set methods
            Method[] methods = clazz.getDeclaredMethods();
            for (final Method method : methods) {
                method.setAccessible(true);
                Annotation[] annotations = method.getAnnotations();
                for (Annotation annotation : annotations) {
                    if (annotation instanceof ListenerInject) {
                        int[] viewsId = ((ListenerInject) annotation).value();
                        for (int viewId : viewsId) {
                            // Ids whose view is not found are skipped silently.
                            View view = viewFinder.findViewById(viewId);
                            if (view != null) {
                                MethodInvocationHandler methodInvocationHandler = viewMethodInvocationMap
                                        .get(view);
                                if (methodInvocationHandler == null) {
                                    methodInvocationHandler = new MethodInvocationHandler(
                                            target, view);
                                    viewMethodInvocationMap.put(view,
                                            methodInvocationHandler);
                                }
                                methodInvocationHandler.addListener(
                                        (ListenerInject) annotation, method);
                            }
                        }
                    }
                }
            }
            // Subclass members are processed before superclass members.
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * One per view: listenerClassSet makes sure each listener interface is installed once, and
     * methodMap maps "interface|method" keys to the annotated methods.
     */
    private static class MethodInvocationHandler implements InvocationHandler {

        private final Object target;
        private final View view;
        private final Set<Class<?>> listenerClassSet = new HashSet<Class<?>>();
        private final Map<String, Method> methodMap = new HashMap<String, Method>();

        private MethodInvocationHandler(Object target, View view) {
            this.target = target;
            this.view = view;
        }

        private void addListener(ListenerInject listenerNjectAnnotation,
                                 Method method) {
            method.setAccessible(true);
            Class<?> listenerClass = listenerNjectAnnotation.listener();
            if (!listenerClassSet.contains(listenerClass)) {
                listenerClassSet.add(listenerClass);
                // Every public one-argument method whose parameter type is exactly the listener
                // interface gets the proxy, such as setOnClickListener for OnClickListener; a
                // setter declared with a supertype does not match.
                Method[] setListenerMethods = view.getClass().getMethods();
                for (Method setListenerMethod : setListenerMethods) {
                    if (setListenerMethod.getParameterTypes().length == 1) {
                        Class<?> setClass = setListenerMethod.getParameterTypes()[0];
                        if (setClass == listenerClass) {
                            try {
                                setListenerMethod.invoke(view, Proxy.newProxyInstance(
                                        listenerClass.getClassLoader(),
                                        new Class[]{listenerClass},
                                        this));
                            } catch (Exception e) {
                                Log.e("MethodInvocationHandler", "addListener",e);
                            }
                        }
                    }
                }
            }

            // A single-method interface always uses that method's name, for example
            // "android.view.View$OnClickListener|onClick"; a later method with the same key
            // replaces the earlier one.
            String targetMethodName = "";
            Method[] declaredMethods = listenerClass.getDeclaredMethods();
            if (declaredMethods.length == 1) {
                targetMethodName = listenerClass.getDeclaredMethods()[0].getName();
            } else {
                targetMethodName = listenerNjectAnnotation.method();
                if (targetMethodName.isEmpty()) {
                    targetMethodName = method.getName();
                }
            }
            String key = listenerClass.getName() + "|" + targetMethodName;

            methodMap.put(key, method);
        }

        /**
         * For listener calls the declaring class is the interface, matching the keys built in
         * addListener; calls with no entry, such as hashCode or toString on the proxy, fall
         * through to the default below.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            Object result = null;
            String key = method.getDeclaringClass().getName() + "|"
                    + method.getName();
            Method targetMethod = methodMap.get(key);

            if (targetMethod != null) {
                // Only the first N arguments are passed, N being the target's parameter count, so
                // a target may take fewer parameters than the listener method; it must not take
                // more.
                Object[] realArgs = new Object[targetMethod.getParameterTypes().length];
                if (realArgs.length > 0) {
                    System.arraycopy(args, 0, realArgs, 0, realArgs.length);
                }
                result = invokeTargetMethod(targetMethod, realArgs);
            }

            // A proxy may not return null for a primitive type, so the zero value is taken from a
            // one-element array of that type; for example, an unbound boolean onLongClick returns
            // false.
            if (result == null && method.getReturnType().isPrimitive()
                    && method.getReturnType() != void.class) {
                result = Array.get(Array.newInstance(method.getReturnType(), 1), 0);
            }
            return result;
        }

        /**
         * Logs begin and end with the elapsed milliseconds; an exception from the target is logged
         * and null is returned, so it never reaches the view.
         */
        private Object invokeTargetMethod(Method targetMethod, Object... args) {
            String sign = targetMethod.getDeclaringClass().getSimpleName()
                    + "." + targetMethod.getName();
            long toTime = System.currentTimeMillis();
            try {
                Log.i("", "=====" + sign + "=====begin=====");
                return targetMethod.invoke(target, args); //反射调用方法
            } catch (Exception e) {
                Log.e("MethodInvocationHandler", "invokeTargetMethod",e);
            } finally {
                long spentTime = System.currentTimeMillis() - toTime;
                Log.i("", "=====" + sign + "=====end=====" + spentTime + "=====");
            }
            return null;
        }
    }
}
