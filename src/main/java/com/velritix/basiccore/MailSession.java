/*
 * Holds mail-sending settings: server host and ports, user credentials, recipient, subject, body,
 * debug and auth flags, a properties object and attachments. The constructor passes five MIME type
 * and handler strings to mc.b and then hands mc back to b.a.a_2.a.
 */
package com.velritix.basiccore;

public final class MailSession extends b.b.c_2 {

	String host = "smtp.gmail.com";
	String port = "465";
	String sslPort = "465";
	String user = "";
	String password = "";
	String recipient = "";
	String subject = "";
	String body = "";
	boolean debug = false;
	boolean auth = true;
	b.b.o properties = new b.b.b.o();
	String[] attachments;

	public MailSession() {
		// registra i gestori dei tipi MIME nella command map predefinita
		b.a.k mc=(b.a.k)b.a.a_2.a();
		mc.b("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.b("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.b("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.b("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.b("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		b.a.a_2.a(mc);
	}

	public MailSession(String user, String password) {
		this();
		this.user = user;
		this.password = password;
	}

	/**
	 * Builds a new b.b.r from the current user and password on every call, so changes made after
	 * construction are seen.
	 */
	@Override
	public final b.b.r a() {
		return new b.b.r(user, password);
	}
}
