// Working replacement for afinal's AjaxCallBack (stubs/, not the real library): FinalHttp reports
// the reply here on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	// HTTP 2xx: the body as text
	public void onSuccess(T t) {
	}

	// other status (errorNo = status code) or no answer (errorNo = 0)
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
