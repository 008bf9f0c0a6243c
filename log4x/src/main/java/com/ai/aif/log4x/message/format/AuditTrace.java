package com.ai.aif.log4x.message.format;

/**
 * <p>
 * 业务审计相关信息的跟踪
 * <p>
 * <p>  Json格式示例:
 *     <pre>
 *      {
 * 	        "msgType": "Audit",
 * 	        "id": "aif512322196988023363",
 * 	        "parentId": "aif512322196988023363",
 * 	        "traceId": "A1509114037797500",
 * 	        "startTime": 1509114037797,
 * 	        "endTime": 1511912196832,
 * 	        "appId": "pc",
 * 	        "tenantId": "aif",
 * 	        "partitionId": "5",
 * 	        "serviceName": "op1",
 * 	        "bizCode": "11",
 * 	        "opCode": "",
 * 	        "region": "",   
 * 	        "frmLIP": "10.1.132.180",
 * 	        "frmRIP": "10.1.15.102"
 * 	    }     
 *     </pre>
 */
public class AuditTrace extends Trace {
    /**
     * Only fixes msgType to "Audit". Every other field comes from Trace, as in the example above.
     */
    public AuditTrace(){super.setMsgType("Audit");}
}
