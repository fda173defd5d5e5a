/*
 * Joins a transparent-channel packet's four parts, first_byte, length, command and data, into one
 * array in that order, with nothing added between them.
 */
package com.selrivel.philipswelcomeeye.transchannelprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TCParamsFormat {
    public byte[] first_byte,length,command,data;

    public TCParamsFormat(byte[] first_byte, byte[] length, byte[] command, byte[] data) {
        this.first_byte = first_byte;
        this.length = length;
        this.command = command;
        this.data = data;
    }
    /**
     * Every part must be non-null; e.g. {01}, {05}, {04}, {02,00} serialize to 01 05 04 02 00.
     */
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(first_byte,0,first_byte.length);
        dos.write(length,0,length.length);
        dos.write(command,0,command.length);
        dos.write(data,0,data.length);
        // DataOutputStream writes straight into baos without buffering, and closing a
        // ByteArrayOutputStream does not clear it, so toByteArray still returns every byte.
        baos.close();
        dos.close();
        return baos.toByteArray();
    }
}
