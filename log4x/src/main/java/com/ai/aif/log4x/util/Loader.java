/*
 * Finds a classpath resource by asking several class loaders in turn, ending with the system
 * loader.
 */
package com.ai.aif.log4x.util;

import java.net.URL;

/**
 * 类路径资源查找
 */
public final class Loader {

    private Loader() {
    }

    /**
     * Looks in the given loader, then the thread's context loader, then the loader of log4x.
     * Returns null when none has the resource.
     */
    public static URL getResource(String resource, ClassLoader loader) {
        // Null loaders, e.g. a thread without a context loader, are skipped.
        ClassLoader[] loaders = {loader, Thread.currentThread().getContextClassLoader(), Loader.class.getClassLoader()};
        for (ClassLoader cl : loaders) {
            URL url = cl == null ? null : cl.getResource(resource);
            if (url != null) {
                return url;
            }
        }
        // The last resort; null when the system loader lacks the resource too.
        return ClassLoader.getSystemResource(resource);
    }
}
