/*
 * Writes ints, shorts and UTF-16 chars in little-endian order by emitting each byte low first
 * through a DataOutputStream. The stream's own multi-byte writers are big-endian, so they are
 * never used here.
 */
package app.apk;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BinaryWriter
{
	protected DataOutputStream out;
	
	public BinaryWriter(OutputStream stream)
	{
		this.out = new DataOutputStream(stream);// 小端序
	}
	
	public final void close() throws IOException
	{
		this.out.close();
	}
	
	public final void writeInt(int b) throws IOException
	{
		// For example 0x12345678 is written as the bytes 78 56 34 12.
		this.out.writeByte(b & 0xFF);		   
		this.out.writeByte((b >>> 8) & 0xFF);  
		this.out.writeByte((b >>> 16) & 0xFF);
		this.out.writeByte((b >>> 24) & 0xFF);
	}
	
	public final void writeShort(short b) throws IOException
	{
		// Sign extension of a negative short doesn't matter, because each shifted value is masked
		// down to one byte.
		this.out.writeByte(b & 0xFF);		   
		this.out.writeByte((b >>> 8) & 0xFF);  
	}
	
	public final void writeBytes(byte[] buffer) throws IOException
	{
		this.out.write(buffer, 0, buffer.length);
	}
	
	public final void writeChars(char[] b) throws IOException
	{
		// Each char becomes two bytes, low byte first; no length prefix or terminator is added.
		for(char c : b)
	    {
	    	this.out.writeByte(c & 0xFF);		   
	    	this.out.writeByte((c >>> 8) & 0xFF);
		}
	}
	
	public final void writeInts(int[] b) throws IOException
	{
		for(int c : b)
	    {
	    	this.writeInt(c);
		}
	}

	public final void writeZero() throws IOException
	{
		this.out.writeByte(0);
	}
}
