// Stand-in for the iFlytek speech SDK's InitListener (com.iflytek.cloud): told when an engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
