package com.calrovio;

public class AmrCodec {

    /**
     * A failed load is only printed. The native methods then throw UnsatisfiedLinkError on their
     * first call.
     */
    public AmrCodec() {
    	try{
		System.loadLibrary("audiocodec");    	
        }catch (Throwable localThrowable) {
             localThrowable.printStackTrace();
        }    	
    }

    /**
     * Opens a codec session.
     */
    public native int Open(int mode, int bitrate, int dtx, int format);

    /**
     * close this codec.
     */
    public native void Close();

    /**
     * Encode audio data.
     * 
     * @param pcm_inbuf
     *            - pcm data, 320 bytes.
     * @param inbuf_offs
     *            - pcm offset.
     * @param amr_outbuf
     *            - amr code.
     * 
     * @return
     *          - amr frame size.
     */
    public native int Encode(byte[] pcm_inbuf, int inbuf_offs, byte[] amr_outbuf);

    /**
     * Decode audio data.
     * 
     * @param amr_inbuf
     *            - amr code
     * @param inbuf_size
     *            - amr code size
     * @param pcm_outbuf
     *            - pcm buffer
     * @return
     *            - negative on error.
     */
    public native int Decode(byte[] amr_inbuf, int inbuf_size, byte[] pcm_outbuf);

    /** 
     * Returns the silence flag of the recording.
     */
    public native int IsSlience();
    
    public native int GetFrameType(byte frame_header);

    public native int GetFrameLength(byte frame_header);

    public native int GetFrameSize();
    
    /**
     * AudioRecorder scales this against 32767, treating it as a 16-bit sample peak.
     */
    public native int GetMaxAmplitude(); 
    public native int GetMsAfterRecorded(); 
    
    
    public native int GetFileTime(String sFile);

    // Opens the codec with dtx 0 and format 3; returns the result of Open.
    public int openDefault(int mode, int bitrate) {
        return Open(mode, bitrate, 0, 3);
    }

}
