package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.google.common.primitives.Primitives;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.core.RasCoreProperties;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.commons.lang3.ClassUtils;
import org.apiguardian.api.API;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This object wraps objects used by flex rules so that only API interfaces are exposed.
 * This also allows giving warnings for deprecated or internal API calls.
 * <p>
 * For each object that is used in the execution of a flex rule, this component can wrap it with a proxy
 * that delegates to it and warns if deprecated or internal methods are called.
 * Whenever such a proxy is passed back as an argument, this component can be called
 * to unwrap the original object from the proxy again.
 * <p>
 * The mapping from each proxy to its original object is stored in an IdentityHashMap.
 */
public final class FlexRuleApiRestrictor {

    private static final Logger logger = LoggerFactory.getLogger(FlexRuleApiRestrictor.class);

    private final boolean serviceEnabled;

    /**
     * The no-argument constructor always enables wrapping.
     */
    public FlexRuleApiRestrictor() {
        this.serviceEnabled = true;
    }

    @Autowired
    public FlexRuleApiRestrictor(RasCoreProperties configuration) {
        Objects.requireNonNull(configuration);
        this.serviceEnabled = configuration.isStrictFlexRuleMode();
    }

    /**
     * Keys are compared by identity, because a proxy's equals and hashCode are forwarded to the
     * target and could collide with other objects.
     */
    private Map<Object, Object> delegates = new IdentityHashMap<>();

    /**
     * The cast is valid because widen keeps the array's runtime component type, and narrow only
     * ever turns a reference-typed array into another reference-typed array.
     */
    public Object[] widen(Object[] obj) {
        return (Object[]) widen((Object) obj);
    }

    public Object widen(Object obj) {
        if (obj == null) {
            return null;
        }
        // Arrays are copied element by element so that proxies nested inside them are unwrapped
        // too.
        if (obj.getClass().isArray()) {
            Object res = Array.newInstance(obj.getClass().getComponentType(), Array.getLength(obj));
            for (int i = 0; i < Array.getLength(obj); i++) {
                Array.set(res, i, widen(Array.get(obj, i)));
            }
            return res;
        }
        // Objects that are not proxies, or proxies created by a different instance, are returned
        // unchanged.
        return delegates.getOrDefault(obj, obj);

    }


    public Object[] narrow(Object[] obj, String flexRuleId, KnowledgeBaseId knowledgeBaseId) {
        return (Object[]) narrow((Object) obj, flexRuleId, knowledgeBaseId);
    }

    public Object narrow(Object obj, String flexRuleId, KnowledgeBaseId knowledgeBaseId) {
        // When strict mode is off, objects are handed to the rule unchanged. widen then finds no
        // entry for them and returns them as they are.
        if (!serviceEnabled) {
            return obj;
        }
        if (obj == null) {
            return null;
        }

        // Wrapper types and strings are immutable values with no API surface, so they pass through
        // unwrapped.
        if (Primitives.isWrapperType(obj.getClass())) {
            return obj;
        }

        if (obj instanceof String) {
            return obj;
        }

        // A new array is built, and each element is narrowed in turn. It keeps the same component
        // type unless a narrowed element does not fit it, in which case an Object array is used.
        // The caller's array is never modified.
        if (obj.getClass().isArray()) {
            Class<?> componentType = obj.getClass().getComponentType();
            int length = Array.getLength(obj);
            Object[] elements = new Object[length];
            boolean fits = true;
            for (int i = 0; i < length; i++) {
                elements[i] = narrow(Array.get(obj, i), flexRuleId, knowledgeBaseId);
                fits &= componentType.isPrimitive() || elements[i] == null || componentType.isInstance(elements[i]);
            }
            Object res = Array.newInstance(fits ? componentType : Object.class, length);
            for (int i = 0; i < length; i++) {
                Array.set(res, i, elements[i]);
            }
            return res;
        }

        // Collections, maps and iterators are proxied on their own interface types. Their elements
        // are narrowed one at a time through the invocation handler.
        if (obj instanceof Iterable) {
            Class<?>[] interfaces = getInterfaces(obj, Iterable.class::isAssignableFrom);
            return createProxy(obj, interfaces, flexRuleId, knowledgeBaseId);
        }

        if (obj instanceof Map) {
            Class<?>[] interfaces = getInterfaces(obj, Map.class::isAssignableFrom);
            return createProxy(obj, interfaces, flexRuleId, knowledgeBaseId);
        }

        if (obj instanceof Iterator) {
            Class<?>[] interfaces = getInterfaces(obj, Iterator.class::isAssignableFrom);
            return createProxy(obj, interfaces, flexRuleId, knowledgeBaseId);
        }

        // Only interfaces marked with @API are exposed. If there are none, the raw object is
        // passed through with a debug log instead of being wrapped.
        Class<?>[] interfaces = getInterfaces(obj, cls -> cls.isAnnotationPresent(API.class));
        if (interfaces.length == 0) {
            logger.debug("Object of type {} is mapped into a Flex Rule but is not part of the official Flex Rule API.", obj.getClass().getName());
            return obj;
        }
        return createProxy(obj, interfaces, flexRuleId, knowledgeBaseId);
    }

    private Class<?>[] getInterfaces(Object obj, Predicate<? super Class<?>> filter) {
        return ClassUtils.getAllInterfaces(obj.getClass())
                .stream()
                .filter(t -> filter.test(t) || getGraalPredicate().test(t))
                .toArray(Class[]::new);
    }

    private Predicate<? super Class<?>> getGraalPredicate() {
        return aClass -> aClass.getPackageName().equals("org.graalvm.polyglot.proxy");
    }

    /**
     * Every proxy is recorded against its target so that widen can hand the real object back when
     * the proxy returns as an argument. Entries are never removed, so the map grows with every
     * narrowed value for the life of this instance.
     */
    private Object createProxy(Object obj, Class<?>[] narrowedInterfaces, String flexRuleId, KnowledgeBaseId knowledgeBaseId) {
        Object proxy = Proxy.newProxyInstance(FlexRuleApiRestrictor.class.getClassLoader(),
                narrowedInterfaces,
                (proxyObject, method, args) -> {
                    // The warning is logged on every call, not once per method.
                    logNonFlexRuleApiUsageWarning(flexRuleId, knowledgeBaseId, method);

                    try {
                        // Arguments coming from the rule are unwrapped before the real call, and
                        // the result is wrapped again, so the rule only ever sees proxies and the
                        // target only ever sees real objects.
                        return narrow(method.invoke(obj, widen(args)), flexRuleId, knowledgeBaseId);
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause means the rule sees the target's own exception
                        // instead of the reflection wrapper.
                        throw e.getCause();
                    }
                });
        delegates.put(proxy, obj);
        return proxy;
    }

    private void logNonFlexRuleApiUsageWarning(String flexRuleId, KnowledgeBaseId knowledgeBaseId, Method method) {
        if (method.getAnnotation(API.class) != null) {
            switch (method.getAnnotation(API.class).status()) {
                case DEPRECATED:
                    logger.warn(
                            "The method '{}' called from flex rule '{}' in knowledge base '{}' is marked as deprecated and will be removed in an upcoming release. Please contact the REM team if the functionality provided by this method is required in a knowledge base.",
                            method, flexRuleId, knowledgeBaseId);
                    break;
                case INTERNAL:
                    logger.warn(
                            "The method '{}' called from flex rule '{}' in knowledge base '{}' is not part of the official flex rule API and may be removed in an upcoming release. Please contact the REM team if the functionality provided by this method is required in a knowledge base.",
                            method, flexRuleId, knowledgeBaseId);

                    break;
                default:
                    break;
            }
        }
    }
}
