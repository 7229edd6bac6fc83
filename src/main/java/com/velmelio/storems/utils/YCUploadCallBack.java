package com.velmelio.storems.utils;

/**
 * 上传结果回调(在上传所在的线程里调用)
 */
public interface YCUploadCallBack {

	void uploadSuccess(Object obj);

	void uploadFailed(Exception e);
}
