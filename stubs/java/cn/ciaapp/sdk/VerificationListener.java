// Stand-in for the CIA missed-call verification SDK's VerificationListener (not served by any
// registry here): reports each state of a verification by code.
package cn.ciaapp.sdk;

public interface VerificationListener {

	void onStateChange(int code, String message, String transId);
}
