// Stands in for BeeCloud's BCPayResult.
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
    private final String result, errMsg, detailInfo, id;
    private final int errCode;

    public BCPayResult(String result, int errCode, String errMsg, String detailInfo, String id) {
        this.result = result;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.detailInfo = detailInfo;
        this.id = id;
    }

    public String getResult() { return result; }
    public Integer getErrCode() { return errCode; }
    public String getErrMsg() { return errMsg; }
    public String getDetailInfo() { return detailInfo; }
    public String getId() { return id; }
}
