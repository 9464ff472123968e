package de.greenrobot.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Very simple class used for obfuscation of strings by a given key. The resulting string is Base64 encoded.
 */
public class Obfuscator {
	private final byte[] key;

	public Obfuscator(byte[] key) {
		this.key = key;
	}

	public Obfuscator(String keyString) {
		try {
			this.key = keyString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] obfuscate(byte[] data) {
		return obfuscate(data, false);
	}

	public byte[] deobfuscate(byte[] data) {
		return obfuscate(data, true);
	}

	/**
	 * Each output byte is the input XOR a running mask, built from the previous plain byte, the
	 * key byte at i modulo the key length and the position. At i=0 the mask is 42 ^ key[0] ^ 0.
	 */
	public byte[] obfuscate(byte[] data, boolean deobfuscate) {
		byte[] obfu = new byte[data.length];
		byte cryptPrev = 42;
		for (int i = 0; i < data.length; i++) {
			// XOR value depends on the key, the position and the previous plain byte
			cryptPrev ^= key[i % key.length];
			// The cast keeps only the low 8 bits of i, so the position term repeats every 256
			// bytes.
			cryptPrev ^= ((byte) i);
			obfu[i] = (byte) (data[i] ^ cryptPrev);
			if (deobfuscate) {
				cryptPrev = obfu[i];
			} else {
				cryptPrev = data[i];
			}
		}
		return obfu;
	}

	public String obfuscateToBase64(String data) {
		byte[] obfuData = obfuscateToBytes(data);
		return Base64.encodeBytes(obfuData);
	}

	private byte[] obfuscateToBytes(String data) {
		byte[] bytes;
		try {
			bytes = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return obfuscate(bytes);
	}

	public String deobfuscateBase64ToString(String obfuscatedBase64) {
		byte[] deobfuData = deobfuscateBase64ToBytes(obfuscatedBase64);
		try {
			return new String(deobfuData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private byte[] deobfuscateBase64ToBytes(String obfuscatedBase64) {
		byte[] obfuData;
		try {
			// A malformed Base64 input is rethrown as an unchecked exception.
			obfuData = Base64.decode(obfuscatedBase64);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return deobfuscate(obfuData);
	}

}
