/*
 * Stand-in for the app's web service (the real one cannot be had): its own program, JDK only, that
 * answers SOAP 1.1 at /ws/EncryptionService.asmx on 127.0.0.1 and keeps its state in memory.
 * What it "sends" by email or SMS goes to an outbox printed on its output.
 *
 * Start: java -cp target/classes soap.example.EncryptionService [port]
 * Settings (JVM system properties): stub.passwordLifetimeDays (default 90),
 * stub.tempPasswordLifetimeHours (default 24).
 */
package soap.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EncryptionService {

	public static final String NAMESPACE = "http://soap.example/services/";
	public static final String PATH = "/ws/EncryptionService.asmx";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final int COMPLETE = 0, STAGE_REGISTER = -10, STAGE_DISCLAIMER = -11, STAGE_EMAIL = -12,
			STAGE_QUESTIONS = -13, STAGE_DELIVERY = -14;
	static final byte TWO_STEP = 2;

	static class Account {
		int id;
		String userName, password, email = "", phone = "", company;
		boolean temporary;
		long passwordSetAt = System.currentTimeMillis();
		int stage = STAGE_REGISTER;
		byte authenStage;
		String[] answers = new String[5];
		String secretKey;
		/** A two-step code waiting to be entered, what it unlocks, and where that goes. */
		String code, codeAddress;
		int codePurpose;
	}

	static class Product {
		String name, company, manufactureDate, key, productCode;
		int ownerId;
		String firstCheck, firstPlace;
		int checks;
	}

	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, String> companies = new LinkedHashMap<>();
	private final Map<String, Product> products = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<Integer, Map<String, Integer>> points = new HashMap<>();
	private final List<String> surveys = new ArrayList<>();
	private final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
	private final SecureRandom random = new SecureRandom();
	private Duration passwordLifetime = Duration.ofDays(Long.getLong("stub.passwordLifetimeDays", 90));
	private Duration tempPasswordLifetime = Duration.ofHours(Long.getLong("stub.tempPasswordLifetimeHours", 24));
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		EncryptionService service = new EncryptionService();
		service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in web service at " + service.getUrl());
	}

	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** Everything sent by email or SMS so far, oldest first. */
	public List<String> outbox() {
		return new ArrayList<>(outbox);
	}

	public List<String> surveys() {
		return new ArrayList<>(surveys);
	}

	public void setPasswordLifetime(Duration lifetime) {
		passwordLifetime = lifetime;
	}

	public void setTempPasswordLifetime(Duration lifetime) {
		tempPasswordLifetime = lifetime;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		Map<String, String> params = new HashMap<>();
		String method;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = firstChild((Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0));
			method = call.getLocalName();
			for (Element p = firstChild(call); p != null; p = nextSibling(p)) {
				params.put(p.getLocalName(), firstChild(p) == null ? p.getTextContent() : "");
				if (firstChild(p) != null) {
					for (Element f = firstChild(p); f != null; f = nextSibling(f)) {
						params.put(p.getLocalName() + "." + f.getLocalName(), f.getTextContent());
					}
				}
			}
			synchronized (this) {
				reply = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
						+ dispatch(method, new Request(params, exchange)) + "</" + method + "Result></"
						+ method + "Response>";
			}
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A call's parameters by name, a missing one read as empty. */
	class Request {
		final Map<String, String> params;
		final HttpExchange exchange;

		Request(Map<String, String> params, HttpExchange exchange) {
			this.params = params;
			this.exchange = exchange;
		}

		String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		/** The logged-in account of the request's session cookie, or null. */
		Account sessionAccount() {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			if (cookie == null) {
				return null;
			}
			for (String part : cookie.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("session") && sessions.containsKey(pair[1])) {
					return byId(sessions.get(pair[1]));
				}
			}
			return null;
		}
	}

	private String dispatch(String method, Request r) {
		switch (method) {
		case "Register": return String.valueOf(register(r.get("userName"), r.get("password")));
		case "Login": return login(r);
		case "Disclaimer": return String.valueOf(disclaimer(r.get("userName")));
		case "EditAccount": return String.valueOf(editAccount(r));
		case "EnterSecurityQuestions": return String.valueOf(enterSecurityQuestions(r));
		case "DeliverSecretKey": return String.valueOf(deliverSecretKey(r.get("userName"), Boolean.parseBoolean(r.get("useEmail"))));
		case "EnterSecretKey": return String.valueOf(enterSecretKey(r.get("userName"), r.get("key")));
		case "GetRetrievalInfo": return String.valueOf(getRetrievalInfo(r));
		case "AnswerSecurityQuestion": return answerSecurityQuestion(r);
		case "EnterAuthenCode": return String.valueOf(enterAuthenCode(r));
		case "ProductEntry": return String.valueOf(productEntry(r));
		case "Verify": return verify(r);
		case "ViewLoyaltyPoints": return viewLoyaltyPoints(r.get("userId"));
		case "RecordSurvey": return String.valueOf(recordSurvey(r));
		default: throw new IllegalArgumentException("No such method: " + method);
		}
	}

	// ---- accounts

	private int register(String userName, String password) {
		Account account = byName(userName);
		if (userName.isEmpty() || account != null && account.stage == COMPLETE) {
			return -3;
		}
		if (password.isEmpty()) {
			return -2;
		}
		if (account != null) {
			return account.password.equals(password) ? account.stage : -3;
		}
		account = new Account();
		account.id = accounts.size() + 1;
		account.userName = userName;
		account.password = password;
		accounts.add(account);
		return account.id;
	}

	private String login(Request r) {
		Account account = byName(r.get("userName"));
		int status;
		if (account == null) {
			status = -3;
		} else if (!account.password.equals(r.get("password"))) {
			status = -2;
		} else if (account.stage != COMPLETE) {
			status = account.stage;
		} else {
			long age = System.currentTimeMillis() - account.passwordSetAt;
			if (account.temporary) {
				status = age > tempPasswordLifetime.toMillis() ? -8 : -5;
			} else {
				status = age > passwordLifetime.toMillis() ? -4 : 0;
			}
			if (status == 0 && account.authenStage == TWO_STEP) {
				if (r.get("authenType").equals("1")) {
					status = account.code != null && account.code.equals(r.get("key")) ? 0 : -2;
					account.code = status == 0 ? null : account.code;
				} else {
					sendCode(account, account.email.isEmpty() ? account.phone : account.email, 0);
					return loginResult(account, 0);
				}
			}
			if (status == 0 || status == -5) {
				String session = Long.toHexString(random.nextLong());
				sessions.put(session, account.id);
				r.exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
			}
		}
		return loginResult(account, status);
	}

	private String loginResult(Account account, int status) {
		StringBuilder sb = new StringBuilder();
		element(sb, "UserId", account == null ? -1 : account.id);
		element(sb, "Status", status);
		element(sb, "Phone", account == null ? "" : account.phone);
		element(sb, "Email", account == null ? "" : account.email);
		String company = account == null ? null : account.company;
		element(sb, "CompanyId", company == null ? 0 : new ArrayList<>(companies.keySet()).indexOf(company) + 1);
		if (company != null) {
			element(sb, "CompanyName", company);
		}
		element(sb, "AuthenStage", account == null ? 0 : account.authenStage);
		return sb.toString();
	}

	private boolean disclaimer(String userName) {
		Account account = byName(userName);
		if (account == null || account.stage != STAGE_REGISTER && account.stage != STAGE_DISCLAIMER) {
			return false;
		}
		account.stage = STAGE_DISCLAIMER;
		return true;
	}

	private int editAccount(Request r) {
		Account account = byName(r.get("userName"));
		if (account == null) {
			return -1;
		}
		String phone = r.get("phone"), email = r.get("email");
		if (r.has("password") && r.get("password").isEmpty()) {
			return -2;
		}
		if (!phone.isEmpty() && !phone.matches("\\+?\\d{7,15}( [xX]\\d{1,6})?")) {
			return -6;
		}
		if (r.has("email") && (!email.isEmpty() || account.stage == STAGE_DISCLAIMER)
				&& !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return -7;
		}
		if (phone.isEmpty() && r.has("email") && account.stage == STAGE_DISCLAIMER) {
			return -6;
		}
		for (Account other : accounts) {
			if (other != account && !phone.isEmpty() && phone.equals(other.phone)) {
				return -23;
			}
			if (other != account && !email.isEmpty() && email.equalsIgnoreCase(other.email)) {
				return -24;
			}
		}
		String corpName = r.get("corpName"), corpPwd = r.get("corpPwd");
		if (!corpName.isEmpty() && !corpName.equals(account.company)) {
			String known = companies.get(corpName);
			if (known == null ? corpPwd.isEmpty() : !known.equals(corpPwd)) {
				return -9;
			}
			companies.put(corpName, corpPwd);
			account.company = corpName;
		}
		if (r.has("password")) {
			account.password = r.get("password");
			account.temporary = false;
			account.passwordSetAt = System.currentTimeMillis();
		}
		account.phone = phone.isEmpty() ? account.phone : phone;
		account.email = email.isEmpty() ? account.email : email;
		if (!r.get("authenStage").isEmpty()) {
			account.authenStage = Byte.parseByte(r.get("authenStage"));
		}
		if (account.stage == STAGE_DISCLAIMER) {
			account.stage = STAGE_EMAIL;
		}
		return 0;
	}

	private boolean enterSecurityQuestions(Request r) {
		Account account = byName(r.get("userName"));
		String[] answers = new String[5];
		int given = 0;
		for (int i = 0; i < 5; i++) {
			answers[i] = r.get("a" + (i + 1));
			given += answers[i].isEmpty() ? 0 : 1;
		}
		if (account == null || given < 3) {
			return false;
		}
		account.answers = answers;
		if (account.stage == STAGE_EMAIL) {
			account.stage = STAGE_QUESTIONS;
		}
		return true;
	}

	private boolean deliverSecretKey(String userName, boolean useEmail) {
		Account account = byName(userName);
		String address = account == null ? "" : useEmail ? account.email : account.phone;
		if (address.isEmpty()) {
			return false;
		}
		account.secretKey = digits(6);
		send(address, useEmail, "Your secret key is " + account.secretKey);
		if (account.stage == STAGE_QUESTIONS) {
			account.stage = STAGE_DELIVERY;
		}
		return true;
	}

	private int enterSecretKey(String userName, String key) {
		Account account = byName(userName);
		if (account == null || account.secretKey == null) {
			return -4;
		}
		if (!account.secretKey.equals(key)) {
			return -2;
		}
		account.secretKey = null;
		account.stage = COMPLETE;
		account.passwordSetAt = System.currentTimeMillis();
		return 0;
	}

	// ---- recovery

	private Account lookUp(Request r) {
		if (!r.get("userName").isEmpty()) {
			return byName(r.get("userName"));
		}
		for (Account account : accounts) {
			if (!r.get("email").isEmpty() ? r.get("email").equalsIgnoreCase(account.email)
					: !r.get("phone").isEmpty() && r.get("phone").equals(account.phone)) {
				return account;
			}
		}
		return null;
	}

	private int getRetrievalInfo(Request r) {
		Account account = lookUp(r);
		int mask = 0;
		for (int i = 0; account != null && i < 5; i++) {
			mask |= account.answers[i] == null || account.answers[i].isEmpty() ? 0 : 1 << i;
		}
		return mask;
	}

	private String answerSecurityQuestion(Request r) {
		Account account = lookUp(r);
		boolean right = false;
		byte stage = 0;
		String question = r.get("questionNumber");
		if (account != null && question.matches("[1-5]")) {
			String expected = account.answers[Integer.parseInt(question) - 1];
			right = expected != null && !expected.isEmpty() && expected.equalsIgnoreCase(r.get("answer"));
		}
		if (right) {
			boolean useEmail = Boolean.parseBoolean(r.get("useEmail"));
			String address = useEmail ? account.email : account.phone;
			int purpose = r.get("userName").isEmpty() ? 3 : 4;
			if (account.authenStage == TWO_STEP) {
				sendCode(account, address, purpose);
				stage = TWO_STEP;
			} else {
				sendRecovery(account, address, purpose);
			}
		}
		StringBuilder sb = new StringBuilder();
		element(sb, "Result", right);
		element(sb, "AuthenStage", stage);
		return sb.toString();
	}

	private int enterAuthenCode(Request r) {
		Account account = lookUp(r);
		if (account == null || account.code == null || account.codePurpose == 0) {
			return -4;
		}
		if (!account.code.equals(r.get("key"))) {
			return -2;
		}
		sendRecovery(account, account.codeAddress, account.codePurpose);
		account.code = null;
		return 0;
	}

	/** 3: the user name; 4: a new temporary password. */
	private void sendRecovery(Account account, String address, int purpose) {
		if (purpose == 3) {
			send(address, address.contains("@"), "Your user name is " + account.userName);
		} else {
			account.password = digits(8);
			account.temporary = true;
			account.passwordSetAt = System.currentTimeMillis();
			send(address, address.contains("@"), "Your temporary password is " + account.password);
		}
	}

	private void sendCode(Account account, String address, int purpose) {
		account.code = digits(6);
		account.codeAddress = address;
		account.codePurpose = purpose;
		send(address, address.contains("@"), "Your sign-in code is " + account.code);
	}

	// ---- products

	private int productEntry(Request r) {
		Account account = r.get("product.UserId").matches("\\d+") ? byId(Integer.parseInt(r.get("product.UserId"))) : null;
		String serial = r.get("serialNum");
		if (account == null) {
			return -20;
		}
		if (account.company == null || !account.company.equals(r.get("product.Ownership"))) {
			return 6;
		}
		if (r.get("location.Country").isEmpty()) {
			return 5;
		}
		if (r.get("valKey").isEmpty()) {
			return -21;
		}
		if (products.containsKey(serial)) {
			return 4;
		}
		if (serial.isEmpty() || r.get("product.ProductName").isEmpty()) {
			return -1;
		}
		Product product = new Product();
		product.name = r.get("product.ProductName");
		product.company = account.company;
		product.key = r.get("valKey");
		product.productCode = r.get("productCode");
		product.ownerId = account.id;
		try {
			product.manufactureDate = iso(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
					.parse(r.get("product.ManufactureDate")));
		} catch (ParseException e) {
			product.manufactureDate = "";
		}
		products.put(serial, product);
		return 0;
	}

	private String verify(Request r) {
		Product product = products.get(r.get("serialNum"));
		String color;
		if (product == null || !product.key.equals(r.get("valKey"))) {
			color = "RED";
			product = null;
		} else if (product.firstCheck == null) {
			color = "GREEN";
			product.firstCheck = iso(new Date());
			product.firstPlace = " in " + r.get("location.Town") + ", " + r.get("location.County");
			Account checker = r.sessionAccount();
			if (checker != null) {
				Map<String, Integer> mine = points.computeIfAbsent(checker.id, k -> new LinkedHashMap<>());
				mine.merge(product.company, 1, Integer::sum);
			}
		} else {
			color = "YELLOW";
		}
		StringBuilder sb = new StringBuilder();
		element(sb, "Message", color);
		if (product != null) {
			product.checks++;
		}
		String[] rest = product == null ? new String[13] : new String[] { product.name, product.company,
				product.manufactureDate, product.firstCheck, product.firstPlace, "", "", "", "", "",
				String.valueOf(product.ownerId), String.valueOf(product.checks), product.productCode };
		String[] names = { "ProductName", "Ownership", "ManufactureDate", "RegistrationDate",
				"RegistrationLocation", "InfoUrl", "ImageUrl", "MediaUrl", "LogoUrl", "ExpirationDate",
				"UserId", "Number", "Type" };
		for (int i = 0; i < names.length; i++) {
			element(sb, names[i], rest[i] == null ? "" : rest[i]);
		}
		return sb.toString();
	}

	private String viewLoyaltyPoints(String userId) {
		StringBuilder sb = new StringBuilder();
		Map<String, Integer> mine = userId.matches("\\d+") ? points.get(Integer.parseInt(userId)) : null;
		if (mine != null) {
			for (Map.Entry<String, Integer> entry : mine.entrySet()) {
				sb.append("<LoyaltyPoints>");
				element(sb, "CompanyName", entry.getKey());
				element(sb, "Points", entry.getValue());
				element(sb, "Error", "");
				sb.append("</LoyaltyPoints>");
			}
		}
		return sb.toString();
	}

	private int recordSurvey(Request r) {
		if (r.get("answer").isEmpty()) {
			return -1;
		}
		surveys.add(r.get("userId") + "|" + r.get("companyName") + "|" + r.get("answer"));
		return 0;
	}

	// ---- helpers

	private Account byName(String userName) {
		for (Account account : accounts) {
			if (account.userName.equals(userName)) {
				return account;
			}
		}
		return null;
	}

	private Account byId(int id) {
		return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
	}

	private void send(String address, boolean email, String text) {
		String line = (email ? "email to " : "SMS to ") + address + ": " + text;
		outbox.add(line);
		System.out.println("OUTBOX " + line);
	}

	private String digits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String iso(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static void element(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstChild(Element parent) {
		Node node = parent.getFirstChild();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static Element nextSibling(Element element) {
		Node node = element.getNextSibling();
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
