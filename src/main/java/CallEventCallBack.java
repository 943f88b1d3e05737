/**
 * Callback that receives a phone number together with an integer call state.
 */
public interface CallEventCallBack {
	
	public void notifyCall(String phonenumber, int state);
	
}
