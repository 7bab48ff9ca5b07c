// Stand-in for the iFlytek speech SDK's ErrorCode (com.iflytek.cloud): the result codes the app reads.
package com.iflytek.cloud;

public class ErrorCode {
    //成功
    public static final int SUCCESS = 0;
}
