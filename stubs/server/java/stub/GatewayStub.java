/*
 * Stand-in for the checkout gateway (cn.wd.checkout.api.WDPay.GATEWAY_URL) and the payment
 * channels behind it, a billing service: it takes every bill (a form POST) and answers it unpaid,
 * {"result":"FAIL","reason":"unpaid"}. Only a test's own server answers paid.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

class GatewayStub {
	static void register(HttpServer server) {
		server.createContext("/checkout/pay", ex -> {
			ex.getRequestBody().readAllBytes();
			StubServer.sendText(ex, "application/json", "{\"result\":\"FAIL\",\"reason\":\"unpaid\"}");
		});
	}
}
