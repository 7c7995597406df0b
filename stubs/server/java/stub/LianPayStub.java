/*
 * Stand-in for the LianPay server (cn.mirero.support.ApiClient.SERVER_URL). Login is a plain
 * sign-in stand-in: it answers the accounts of data/lianpay_accounts.txt (user info and cards), or
 * an error code and memo for an unknown account or a wrong password. Pay is billing: every payment
 * is answered unpaid. Only a test's own server answers paid ("99999999").
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LianPayStub {
	static void register(HttpServer server) {
		server.createContext("/lianpay/", ex -> {
			String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = head("30001", "未支付（演示服务不收款）");
			if (ex.getRequestURI().getPath().endsWith("/login")) {
				answer = head("10001", "账户不存在");
				for (String line : Files.readAllLines(Path.of(StubServer.DATA + "lianpay_accounts.txt"))) {
					String[] account = line.split("\t", 3);
					if (!line.startsWith("#") && account[0].equals(field(req, "loginName"))) {
						answer = !md5(account[1]).equals(field(req, "loginPwd")) ? head("10002", "登录密码错误")
								: head("99999999", "登录成功") + ",\"body\":" + account[2];
					}
				}
			}
			StubServer.sendText(ex, "application/json", "{" + answer + "}");
		});
	}

	private static String head(String code, String memo) {
		return "\"head\":{\"respCode\":\"" + code + "\",\"respCodeMemo\":\"" + memo + "\"}";
	}

	/** A string field of the request's JSON text. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
