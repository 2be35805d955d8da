/*
 * Adds upload progress reporting to a MultipartEntity. writeTo wraps the destination stream in a
 * CountingOutputStream, which passes every write through unchanged and then gives the listener the
 * running total of bytes written so far.
 */
package org.velvalio.vibereader.service;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class VibeCustomMultipartEntity extends MultipartEntity {
	
	private final ProgressListener listener;
	
	public VibeCustomMultipartEntity(ProgressListener _listener) {
		super();
		this.listener = _listener;
	}
	
	public VibeCustomMultipartEntity(HttpMultipartMode mode, ProgressListener _listener) {
		super(mode);
		this.listener = _listener;
	}
	
	public VibeCustomMultipartEntity(
			final HttpMultipartMode mode, 
			final String boundary, 
			final Charset charset,
			ProgressListener _listener) {
		
		super(mode, boundary, charset);
		this.listener = _listener;
		
	}//end constructor
	
	
	@Override
	public void writeTo(OutputStream os) throws IOException {
		// A new counter is made on each writeTo call, so each write pass starts counting from
		// zero.
		super.writeTo(new CountingOutputStream(os, this.listener));
	}
	
	//------------------------------------------------------------//
	//------------------ CountingOutStream Class Defination -------------------//
	//----------------------------------------------------------------------------//
	public static class CountingOutputStream extends FilterOutputStream {
		
		private final ProgressListener listener;
		/**
		 * Cumulative byte count for this stream only; it is never reset.
		 */
		private long transferred;
		
		public CountingOutputStream(final OutputStream delegation, ProgressListener _listener) {
			super(delegation);
			this.listener = _listener;
			this.transferred = 0;
		}
		
		/**
		 * FilterOutputStream's own array write goes one byte at a time, so overriding it writes
		 * the whole block at once and reports once per block.
		 */
		public void write(byte[] buffer, int offset, int length) throws IOException {
			
			out.write(buffer,offset,length);
			transferred += length;
			// The listener gets the running total, not the block size; for example, writes of 4096
			// and then 100 bytes report 4096 and then 4196. The listener must be non-null, or
			// every write throws.
			this.listener.transferred(transferred);
			
		}
		
		public void write(int oneByte) throws IOException {
			
			out.write(oneByte);
			transferred ++;
			this.listener.transferred(transferred);
			
		}
		
	}
	//----------------------------------------------------------------------------//
	//----------------End of CountingOutputStream class  defination -----------------//
	//----------------------------------------------------------------------------//
	
	// Create the custom listener interface for upload
	public static interface ProgressListener {
		/**
		 * Receives the total number of bytes written so far, on the thread doing the write.
		 */
		void transferred(long num);
	}
}
