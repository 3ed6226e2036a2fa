/*
 * Decodes an AMR file into 320-byte PCM frames on a producer thread while the caller pulls them
 * one at a time. The order is setFilePath, open, then nextFrame until it returns null, then close
 * or release. Producer and nextFrame share frameQueue, capped at queueCapacity, and signal each
 * other through two locks: the producer waits on spaceAvailableLock when the queue is full, and
 * nextFrame waits on dataAvailableLock when it is empty.
 */
package com.calrovio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class AmrFileDecoder {

    private String filePath;
    private AmrCodec codec;
    private FileInputStream fileStream;

    private int duration = 0;

    private Object dataAvailableLock = new Object();

    private Object spaceAvailableLock = new Object();

    private LinkedList<byte[]>frameQueue = new LinkedList<byte[]>();

    private final int queueCapacity = 20;

    private volatile boolean endOfFile = false;

    private volatile DecodeThread decodeThread;
    
    protected AmrFileDecoder() {
        codec = new AmrCodec();
        initDecoder();
    }

    private boolean initDecoder(){
    	return codec.openDefault(2, 0) >= 0;
    }
    
    public void setFilePath(String fp){
    	duration = 0;
        filePath = fp;
    }

    public void open() throws Exception{
        File file = new File(filePath);
        fileStream = new FileInputStream(file);

        // Counts the bytes after the six-byte header, scaled by 20/32 and truncated: a 3206-byte
        // file gives 3200 * 20 / 32 = 2000.
        duration = (int)((file.length() - 6) * 20f / 32);

        byte[] data = new byte[6];
        if( fileStream.read(data, 0, 6) < 0){
            throw new Exception("file error\ufffd\ufffd");
        }else{
            char[] amr = new char[]{'#','!','A','M','R','\n'};
            // Any mismatch with #!AMR plus a newline rejects the file before the producer thread
            // starts.
            for( int i=0; i<6; i++){
                if( data[i] != amr[i]  ){
                    throw new Exception("The file is not a AMR\ufffd\ufffd");
                }
            }
        }

        // Frames left from a previous open are dropped before the new producer starts.
        synchronized (frameQueue) {
            frameQueue.clear();
        }
        endOfFile = false;
        decodeThread = new DecodeThread();
        decodeThread.start();
    }

    public int getDuration(){
        return duration;
    }

    public void close(){
        filePath = null;
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Setting endOfFile and notifying both locks before the join wakes a producer blocked on a
        // full queue and a consumer waiting for data; without this the join could wait forever on
        // a full queue.
        endOfFile = true;
        synchronized (spaceAvailableLock) {
            spaceAvailableLock.notifyAll();
        }
        synchronized (dataAvailableLock) {
            dataAvailableLock.notifyAll();
        }
        if (decodeThread != null) {
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
        }
    }

    /**
     * codec is null afterwards, so open must not be called again.
     */
    public void release(){
        close();
        codec.Close();
        codec = null;
    }

    public byte[] nextFrame(){
        // When the queue is empty, the producer is woken and the caller waits once; the recheck
        // under the lock avoids waiting when data arrived in between. With fewer than 20 - 10 = 10
        // frames queued, the producer is only woken.
        if (queuedFrames() == 0 && ! endOfFile) {
            synchronized(spaceAvailableLock) {
                spaceAvailableLock.notifyAll();
            }
            synchronized(dataAvailableLock){
                try {
                    if (queuedFrames() == 0 && ! endOfFile) {
                        dataAvailableLock.wait();
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (queuedFrames() < queueCapacity - queueCapacity / 2 && ! endOfFile) {
            synchronized (spaceAvailableLock) {
                spaceAvailableLock.notifyAll();
            }
        }

        // Null whenever the queue is empty at this point, including after end of file.
        byte[] data = null;
        synchronized (frameQueue) {
            if (frameQueue.size() != 0) {
                data = frameQueue.removeFirst();
            }
        }
        return data;
    }

    private int queuedFrames() {
        synchronized (frameQueue) {
            return frameQueue.size();
        }
    }

    private byte[] readDecodedFrame() throws Exception{
        byte[] rawData = readRawFrame();
        if( rawData != null ){
            return decodeFrame(rawData);
        }
        return null;
    }

    private byte[] readRawFrame() throws Exception{

		// The first byte is the frame header, and GetFrameLength gives how many bytes follow it,
		// which must fit in the remaining 319. If it returns 31, the result is 32 bytes; a short
		// read returns null and ends decoding.
		byte[] buffer = new byte[320];
        if (fileStream.read(buffer, 0, 1) == -1) {
            return null;
        }

        int frameLength = codec.GetFrameLength(buffer[0]);

        int count = fileStream.read(buffer, 1, frameLength);

        if (count < frameLength) {
            return null;
        }
        byte[] data = new byte[count + 1];
        for (int i = 0; i < data.length; i++) {
            data[i] = buffer[i];
        }
        
        return data;
    }


    private byte[] decodeFrame(byte[] frame) throws Exception {
		// The whole 320-byte buffer is returned whatever length Decode reports; a negative result
		// throws and stops the producer.
		byte[] outBuf=new byte[320];
		
		
			int len = codec.Decode(frame, frame.length, outBuf);
			if(len < 0){
				throw new Exception("decode error!");
			}
		
	    return outBuf;
    }
    
    private class DecodeThread extends Thread {
        DecodeThread(){
        }
        public void run(){
            while( ! endOfFile ){
                try {
                    byte[] leFrame = readDecodedFrame();
                    if( leFrame != null ){
                        synchronized(frameQueue) {
                            frameQueue.addLast(leFrame);
                        }
                        // A full queue blocks the producer until a consumer drains it or endOfFile
                        // is set. Consumers are woken only once 10 or more frames are queued, so a
                        // first nextFrame waits for ten decoded frames or for end of file.
                        if (queuedFrames() >= queueCapacity) {
                            synchronized (spaceAvailableLock) {
                                try {
                                    while (queuedFrames() >= queueCapacity && ! endOfFile) {
                                        spaceAvailableLock.wait();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if (queuedFrames() >= queueCapacity / 2) {
                            synchronized (dataAvailableLock) {
                                dataAvailableLock.notifyAll();
                            }
                        }
                    }else{
                        // End of file, a short frame or a decode error ends the loop and wakes any
                        // waiting consumer.
                        endOfFile = true;
                        synchronized (dataAvailableLock) {
                            dataAvailableLock.notifyAll();
                        }
                        break;
                    }
                }catch (Exception e){
                    endOfFile = true;
                    synchronized (dataAvailableLock) {
                        dataAvailableLock.notifyAll();
                    }

                    e.printStackTrace();
                    break;
                }

            }
            Log.d("PPAmrDecoder", "decode task finished");
        }
    }
}
