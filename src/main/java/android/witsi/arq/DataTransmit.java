/*
 * Declares a channel that receives one byte frame and sends one.
 */
package android.witsi.arq;

public interface DataTransmit {
	public byte[] _arq_receive_frame() ;
	
	public int _arq_send_frame(byte[] data);
	
}
