/*
 * Sample entry point that fills an AuditTrace with a service name, business code and empty op code
 * and region, then starts and finishes it.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;

class TTT{
    public static void main(String[] args) {
        AuditTrace at = Log4xManager.client().getTrace(AuditTrace.class);
        at.setServiceName("op1"); // 服务名
        at.setBizCode("9382"); // 业务编码
        at.setOpCode(""); // 操作编码,可空
        at.setRegion("");

        Log4xManager.client().startTrace(at);
        Log4xManager.client().finishTrace(true);

    }
}
