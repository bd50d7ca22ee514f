/*
 * Text helpers for emoji transport. handleEmojiSending encodes each char through ByteUtil and
 * wraps it in the 0x02/0x03 markers. handleEmojiReceived finds "@…#" hex runs and decodes their
 * bytes as UTF-8. Both methods keep the original and converted forms in two parallel lists that
 * are read back by the same index. byteArrayToInt reads a big-endian int from four bytes.
 */
package com.rallano.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

	// 在每一个emoji的两边加上同一标识符（两个边界字符）
	// 使用ascii控制字符作为边界标志符
	public static final char EmojiBegin = 0x02;
	/**
	 * removePrefixAndSuffix strips these markers wherever they occur, so they must not appear in
	 * ordinary text that passes through it.
	 */
	public static final char EmojiEnd = 0x03;
	

	// 在emoji编码两边加上边界
	public static String addPrefixAndSuffix(String emojiString) {
		if (!TextUtils.isEmpty(emojiString)) {
			StringBuilder bufferedWriter = new StringBuilder();
			bufferedWriter.append(EmojiBegin).append(emojiString).append(EmojiEnd);
			emojiString = bufferedWriter.toString();
		}
		return emojiString;
	}

	// 去除emoji编码两边的边界字符
	public static String removePrefixAndSuffix(String emojiString) {
		if (!TextUtils.isEmpty(emojiString)) {
			char[] charList = emojiString.toCharArray();
			StringBuilder buffer = new StringBuilder();
			for (int j = 0; j < charList.length; j++) {
				if (charList[j] != EmojiBegin && charList[j] != EmojiEnd) {
					buffer.append(charList[j]);
				}
			}
			emojiString = buffer.toString();
		}
		return emojiString;
	}

	// 解码emoji
	private static char decodeEmoji(String emojiString) {
		byte[] charBytes = ByteUtil.hexStr2Bytes(emojiString);
		@SuppressWarnings("unused")
		int charInt = byteArrayToInt(charBytes, 0);
		char charValue = ByteUtil.byte2char(charBytes);
		return charValue;
	}

	// 编码emoji
	private static String encodeEmoji(char emojiChar) {
		return ByteUtil.char2Str(emojiChar);
	}

	// 是否是emoji，目前所有字符都视为emoji
	private static boolean isEmojiChar(char emojiChar) {
		return true;
	}

	// 将接收到的emoji从@和#中间提取，解码，放回原处
	public static String handleEmojiReceived(String string) {
		if (!TextUtils.isEmpty(string)) {
			String resultEmojiString = string;

			// Matches "@", one or more chars from 1-9 or lowercase a-f, then "#", as in "@3a#".
			// Uppercase hex letters do not match.
			String regixCharEncoding = "@[1-9a-f]+#";

			ArrayList<String> charEncodingEmojiList = new ArrayList<String>();
			ArrayList<String> charEmojiList = new ArrayList<String>();
			Pattern regex = Pattern.compile(regixCharEncoding);
			Matcher matcher = regex.matcher(string);
			
			while (matcher.find()) {
				String encodingWithChrFlag = matcher.group();
				charEncodingEmojiList.add(encodingWithChrFlag);

				String encoding = removePrefixAndSuffix(encodingWithChrFlag);
				byte[] emojiBytes = ByteUtil.hexStr2Bytes(encoding);
				String charEmoji = "";
				try {
					charEmoji = new String(emojiBytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// An empty string is added when decoding fails, so both lists stay the same length
				// and stay aligned by index.
				charEmojiList.add(charEmoji);
			}

			int emojiSize = charEmojiList.size();
			// Index j pairs each matched token with its decoded text. This relies on both lists
			// being filled in the same order inside the loop above.
			for (int j = 0; j < emojiSize; j++) {
				String encodingEmoji = charEncodingEmojiList.get(j);
				String charEmoji = charEmojiList.get(j);
				resultEmojiString.replaceFirst(encodingEmoji, charEmoji);
			}
			return resultEmojiString;
		} else {
			return string;
		}
	}

	// 发送消息时，对emoji编码并加上边界
	public static String handleEmojiSending(String string) {
		// A null argument throws NullPointerException at toCharArray, unlike the other helpers,
		// which pass null through. Empty input leaves both lists empty.
		String stingWithCharEncoding = string;

		char[] charList = string.toCharArray();
		int charSize = charList.length;
		ArrayList<Character> emojiList = new ArrayList<Character>();
		ArrayList<String> emojiEncodingList = new ArrayList<String>();
		for (int j = 0; j < charSize; j++) {
			char charItem = charList[j];

			// Since isEmojiChar accepts every char, the lists get one entry per char, for example
			// two for "hi".
			boolean isEmoji = isEmojiChar(charItem);
			if (isEmoji) {
				emojiList.add(charItem);
				String encoding = encodeEmoji(charItem);
				String encodingWithChrFlag = addPrefixAndSuffix(encoding);
				emojiEncodingList.add(encodingWithChrFlag);
			}
		}

		int encodingSize = emojiEncodingList.size();
		for (int j = 0; j < encodingSize; j++) {
			char charEmoji = emojiList.get(j);
			String charEncodingEmoji = emojiEncodingList.get(j);
			stingWithCharEncoding.replaceFirst(charEmoji + "", charEncodingEmoji);
		}
		return stingWithCharEncoding;

	}

	// 由四字节转为int
	public static int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			// Masking with 0xFF stops sign extension: byte 0xFF would otherwise add -1 instead of
			// 255 at its position.
			value += (b[i + offset] & 0x000000FF) << shift;
		}
		return value;
	}

}
