/*
 * Stand-in for cn.passguard.PassGuardEdit, the secure password field of the PassGuard SDK, which
 * no registry serves. This working replacement is a plain EditText that keeps the rule it is
 * given: getMD5() is the MD5 hex of the text when the text matches the rule, "" otherwise.
 */
package cn.passguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PassGuardEdit extends EditText {
	private String regex;

	public PassGuardEdit(Context context) {
		super(context);
	}

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getMD5() {
		String text = getText().toString();
		if (regex == null || !text.matches(regex)) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
