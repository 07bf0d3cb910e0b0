package com.mail.codec.streams;

import java.io.OutputStream;

import com.sun.mail.util.BASE64EncoderStream;

public final class Base64OutputStream extends BASE64EncoderStream
{

    public Base64OutputStream(OutputStream outputstream)
    {
        super(outputstream);
    }

    /**
     * Each 3 input bytes become 4 output characters, rounded up; 4 bytes give (4+2)/3*4 = 8. Line
     * breaks are not counted.
     */
    public static int getEncodedLength(byte abyte0[])
    {
        return (abyte0.length + 2) / 3 * 4;
    }
}
