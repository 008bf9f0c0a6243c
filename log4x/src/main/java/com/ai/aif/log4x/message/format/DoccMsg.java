package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.Strings;

/**
 * <p> Json格式示例:
 *      <pre>
 *      {
 * 	      "msgType": "Docc",
 * 	      "id": "4cf9700a-e7a4-40dc-af7b-55ef8845744b",
 * 	      "traceId": "4cf9700a-e7a4-40dc-af7b-55ef8845744b",
 * 	      "parentId": "--",
 * 	      "appId": "pc",
 * 	      "tenantId": "aif",
 * 	      "fullClass": "com.ai.aif.docc.testclient.plainjava.PullTest",
 * 	      "method": "main",
 * 	      "thread": "main",
 * 	      "connectionCode": "file",
 * 	      "callWay": "Pull",
 * 	      "filePath": "e:/tmp/doccPull.xml",
 * 	      "contentLength": 1389
 * 	  }
 *      </pre>
 */
public class DoccMsg extends Log {
	
	/**
	 * Raw bytes are held apart from the inherited content string. toBytes() returns them.
	 */
	private byte[] doccData;
	
	public DoccMsg(){
		super();
		this.setMsgType("Docc");
	}
	
	public DoccMsg(String doccString){
		this();
		super.content = doccString;
	}
	
	public DoccMsg(byte[] rawData){
		this();
		this.doccData = rawData;
	}
	
	public String getDoccString(){
		return super.getContent();
	}
	
	public void setDoccString(String doccString){
		super.content = doccString;
	}
	
	public byte[] getDoccData(){
		return this.doccData;
	}
	
	public void setDoccData(byte[] rawData){
		this.doccData = rawData;
	}
	
	/**
	 * Never returns null. Null or empty data gives a new empty array; otherwise the stored array
	 * itself is returned.
	 */
	public byte[] toBytes(){
		if( this.doccData != null && this.doccData.length > 0){
			return this.doccData;
		}else{
			return new byte[0];
		}
	}
	
	@Override
	public String toString() {
        // Blank content is shown as "".
        if( Strings.isBlank(content)){
            return "";
        }else{
            return content;
        }
	}

}
