/*
 * Holds a public two-byte array whose first byte is preset to 0x99 and whose second stays 0.
 */
package unnamed;

//**********************************************************
public final class TwoByteBuffer
{
	//-- members ------------------------------------------
	public byte[] buffer;

	//-- construction -------------------------------------
	public TwoByteBuffer()
	{
		buffer=new byte[2];
		buffer[0]=(byte)0x99;
	}

}
