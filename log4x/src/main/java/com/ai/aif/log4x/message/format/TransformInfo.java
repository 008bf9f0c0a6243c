/*
 * Immutable record of one class transformation. It is Serializable with a fixed serialVersionUID,
 * so its serialized form stays compatible while the fields are unchanged. It is not a Message, so
 * it has no JSON output here.
 */
package com.ai.aif.log4x.message.format;

import java.io.Serializable;

/**
 * 一个类的字节码转换记录：类名、转换所用的适配器类、是否成功
 */
public class TransformInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String className;
    private final String adapterClass;
    private final boolean success;

    public TransformInfo(String className, String adapterClass, boolean success) {
        this.className = className;
        this.adapterClass = adapterClass;
        this.success = success;
    }

    public String getClassName() {
        return className;
    }

    public String getAdapterClass() {
        return adapterClass;
    }

    public boolean isSuccess() {
        return success;
    }
}
